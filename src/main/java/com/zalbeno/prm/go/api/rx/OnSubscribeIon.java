/*
 * Wraps one blocking Ion HTTP request as an Rx OnSubscribe that yields the raw string Response.
 * The nested Builder collects the context, URL, method, headers, auth flag, body and group. Its
 * build() checks the context and URL before passing the values to the private constructor. Each
 * subscription runs call(), which assembles a fresh Ion request from those fields and waits for it
 * on the subscribing thread. It then emits the response and completes, or signals a single
 * ApiException through onError.
 */
package com.zalbeno.prm.go.api.rx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

/**
 * An implementation of the Rx {@link Observable#create(Observable.OnSubscribe)} method that performs a network
 * request using Ion.
 */
public class OnSubscribeIon implements Observable.OnSubscribe<Response<String>> {

    /**
     * Used as the prefix of the timeout debug log in call().
     */
    public static final String TAG = OnSubscribeIon.class.getSimpleName();

    @NonNull
    private Context context;
    @NonNull
    private String url;
    /**
     * Optional request parts; call() skips each one that is null.
     */
    private String   group;
    private String   httpMethod;
    private String   params;
    private Map<String, String> headers;
    private boolean useAuth;

    @Override
    public void call(Subscriber<? super Response<String>> subscriber) {
        // A new Ion request is built on every subscription, and each run ends either with one
        // onNext followed by onCompleted, or with onError alone.
        Builders.Any.B builder;
        // The constructor turns a missing method into GET, so after a normal build this branch is
        // taken and load(method, url) carries the method.
        if (httpMethod != null) {
            builder = Ion.with(context).load(httpMethod, url);
        } else {
            builder = Ion.with(context).load(url);
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        // Only requests built with auth(true) get the header from ZalbenoUrlProvider, and it is
        // added after the custom headers.
        if (useAuth) {
            ZalbenoUrlProvider.addAuthHeader(context, builder);
        }
        // The body is sent as the string given; null means no body is set.
        if (params != null) {
            builder.setStringBody(params);
        }
        // Tagging the request with a group lets Ion cancel it by that name; BaseApiIntentService
        // calls cancelAll with its calling tag this way.
        if (group != null) {
            builder.group(group);
        }
        try {
            // get() blocks until Ion finishes, so the subscribing thread waits for the whole round
            // trip; RxSupport.applySchedulers subscribes on the io scheduler, which keeps this
            // wait off the main thread.
            Response<String> result = builder.asString()
                    .withResponse()
                    .get();
            subscriber.onNext(result);
            subscriber.onCompleted();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            // A timeout arrives as an ExecutionException whose cause is a TimeoutException; it is
            // only logged at debug level and then reported like any other failure.
            if (e instanceof ExecutionException && e.getCause() != null) {
                if (e.getCause() instanceof TimeoutException) {
                    Timber.d("%s TimeoutException occurred for URL: %s; HTTP Method: %s",
                            TAG, url, httpMethod);
                }
            }
            // Interruption, failed execution and cancellation are all wrapped in one ApiException
            // carrying the URL, the method and the original exception, so subscribers handle a
            // single error type.
            ApiException exception = new ApiException.Builder(null)
                    .url(url)
                    .httpMethod(httpMethod)
                    .delegateException(e)
                    .build();
            Timber.e(exception, "Api Exception occurred");
            subscriber.onError(exception);
        } catch (OutOfMemoryError e) {
            url        = null;
            group      = null;
            httpMethod = null;
            params     = null;
            headers    = null;

            ApiException exception = new ApiException.Builder(null)
                    .url(url)
                    .httpMethod(httpMethod)
                    .message("OOM Occurred.")
                    .build();
            Timber.d(exception, "OOM occurred.");
            subscriber.onError(exception);
        }
    }

    /**
     * Copies every builder value; a null method becomes GET, so a Builder that never called
     * httpMethod still sends GET.
     */
    private OnSubscribeIon(@NonNull Builder builder) {

        this.httpMethod = builder.httpMethod;
        if (this.httpMethod == null) {
            this.httpMethod = "GET";
        }
        this.context = builder.context;
        this.url     = builder.url;
        this.group   = builder.group;
        this.params  = builder.bodyParameters;
        // The header map is assigned, not copied, so the built instance and its Builder share one
        // map.
        this.headers = builder.headers;
        this.useAuth = builder.useAuth;
    }

    public static class Builder {

        private Context context;
        private String    httpMethod;
        private String    url;
        private String bodyParameters;
        private String group;
        private Map<String, String> headers;
        private boolean useAuth;

        public Builder context(Context context) {
            this.context = context;

            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder auth(boolean use) {
            this.useAuth = use;
            return this;
        }

        public Builder httpMethod(@Nullable String httpMethod) {
            this.httpMethod = httpMethod;

            return this;
        }

        public Builder group(@NonNull String group) {
            this.group = group;
            return this;
        }

        /**
         * Creates the map on first use; a repeated key replaces the earlier value.
         */
        public Builder addHeader(@NonNull String key, @NonNull String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        /**
         * Null is ignored. The first non-null map is copied and later ones are merged in, so the
         * last value wins: addHeader("A","1") then setHeaders({A:2}) leaves A=2.
         */
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            if (headers != null) {
                if (this.headers == null) {
                    this.headers = new HashMap<>(headers);
                } else {
                    this.headers.putAll(headers);
                }
            }
            return this;
        }

        public Builder bodyParameters(@Nullable String params) {
            this.bodyParameters = params;
            return this;
        }

        @NonNull
        public OnSubscribeIon build() {
            // Throws IllegalStateException instead of returning an instance that could not load;
            // TextUtils.isEmpty rejects both a null and an empty URL.
            if (context == null) {
                throw new IllegalStateException("context == null. You cannot use the Ion Rx wrapper without an Ion Builder. Call #context(Context)");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("url == null. You cannot use the Ion Rx wrapper without a URL. Call #url(url)\"");
            }

            return new OnSubscribeIon(this);
        }
    }
}
