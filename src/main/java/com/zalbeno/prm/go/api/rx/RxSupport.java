package com.zalbeno.prm.go.api.rx;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.api.ApiError;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helper class to provide support methods for the RxJava methods. Helps somewhat with standardization and
 * reduces un-necessary code in the various API methods.
 *
 * @param <T> Type of the API response emitted by the observable.
 */
public final class RxSupport<T extends BaseApiResponse> {

    /**
     * Creates and observable that will be used to perform the network request. Returns
     * {@link com.koushikdutta.ion.Response} objects in the observable stream.
     *
     * @param builder   Builder to use to generate the Observable
     *
     * @return Observable
     */
    public static Observable<Response<String>> create(@NonNull OnSubscribeIon.Builder builder) {
        // build() throws IllegalStateException here, when the Observable is created, if the
        // context or the URL is missing.
        return Observable.create(builder.build());
    }

    /**
     * Creates and observable that will be used to perform the network request. It parses the JSON into an
     * Api Response object by using the correct version of the
     * {@link com.zalbeno.prm.go.api.gson.serialize.IPrmApiSerializer} to parse the JSON.
     *
     * @param builder       Builder to use to generate the Observable. NOT NULL.
     * @param serializer    Json serialized to use to convert the JSON into an API object. NOT NULL.
     *
     * @return Observable of type T that is emitted for the application to use.
     */
    public Observable<T> create(@NonNull OnSubscribeIon.Builder builder,
                                @NonNull final IPrmApiSerializer serializer) {
        // Any non-2xx or null response is thrown as an ApiException, which map delivers to onError
        // instead of emitting.
        return create(builder).map(new Func1<Response<String>, T>() {
            @Override
            public T call(Response<String> response) {
                if (response == null) {
                    throw new ApiException.Builder(null)
                            .message("Response object was null").build();
                }
                // A response without headers yields -1. That is outside 200..299, so it is
                // reported as an error.
                int code = getResponseCode(response);
                if (code < 200 || code >= 300) {
                    // Can be null when the body does not parse as an error object. The exception
                    // is still thrown without it.
                    @SuppressWarnings("all") ApiError error = getApiError(response);
                    throw new ApiException.Builder(null)
                            .url(getUrl(response))
                            .httpMethod(getHttpMethod(response))
                            .responseCode(code)
                            .apiError(error)
                            .build();
                }

                T t = (T) serializer.serialize(response);
                // 206 Partial Content means more pages exist, and the "next" header holds the URL
                // of the next page. For other 2xx codes the next URL is left untouched.
                if (code == 206) {
                    t.setNextUrl(handlePartialContent(response));
                }
                return t;
            }
        });
    }

    /**
     * Method that will get the response code from the given response object.
     * @param response Response object to use to pull out the code.
     * @return Returns the code or -1 if a null object is given.
     */
    private static int getResponseCode(Response response) {
        return response == null || response.getHeaders() == null ?
               -1 :
               response.getHeaders().code();
    }

    /**
     * Returns "" when the response has no headers.
     */
    private String handlePartialContent(Response response) {
        HeadersResponse      headersResponse = response.getHeaders();
        if (headersResponse != null) {
            Headers headers = headersResponse.getHeaders();
            if (headers != null) {
                return headers.get("next");
            }
        }
        return "";
    }

    /**
     * Method that will attempt to parse the json error message to detail that the issue has.
     * @return Returns instance of an object or null if there was not JSON that was able to serialize.
     */
    private static ApiError getApiError(@NonNull Response<String> response) {
        String json = response.getResult();
        return ApiSerializationProvider.serializeApiError(json);
    }

    /**
     * Returns "" as soon as the response, the request or the URI is missing.
     */
    private static String getUrl(Response response) {
        return
                response == null                                 ? ""
                                                                 : response.getRequest() == null ? ""
                                                                                                 : response.getRequest()
                                                                                                           .getUri() == null ? ""
                                                                                                                             : response.getRequest()
                                                                                                                                       .getUri()
                                                                                                                                       .toString();
    }

    /**
     * Returns "" when the response, the request or the URI is missing.
     */
    private static String getHttpMethod(Response response) {
        return
                response == null ? ""
                                 : response.getRequest() == null ? ""
                                                                 : response.getRequest()
                                                                           .getUri() == null ? ""
                                                                                             : response.getRequest()
                                                                                                       .getMethod();
    }

    /**
     * Use with compose(): the subscription, including the blocking Ion call, runs on the io
     * scheduler and items are delivered on the Android main thread.
     */
    public static <T> Observable.Transformer<T, T>applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Predicate for Observable.filter that drops null items.
     */
    public static Func1<Object, Boolean> filterNulled() {
        return new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return o != null;
            }
        };
    }
}
