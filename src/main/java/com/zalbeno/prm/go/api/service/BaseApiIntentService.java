/*
 * Base for IntentServices that fetch JSON from the API and report back on the event bus.
 * onHandleIntent reads the calling tag and any bundled query map. It then either fetches a URL
 * passed in the intent and hands the JSON to handleResultsFromPassedInUrl, or defers to the
 * subclass's performOperation. The calling tag ties the parts together: it groups the Ion
 * requests, labels failure events and picks which CancelApiEvent stops this service. Helpers cover
 * URL building, Gson parsing and ApiException creation.
 */
package com.zalbeno.prm.go.api.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.CancelApiEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.Map;

import timber.log.Timber;

/**
 * A base service that makes raw JSON retrieval easy.
 */
public abstract class BaseApiIntentService extends IntentService {

    private   static final String      EXTRA_CALLING_TAG = "calling_tag";
    /**
     * IntentService handles intents one at a time on a single worker thread, so these fields are
     * read and written by one intent at a time.
     */
    protected String      mCallingTag;
    protected String      mUrl;
    protected Map<String, String> mQueryMap;
    protected int         mPageSize;
    protected int         mPageOffset;
    protected int         mResponseCode;
    protected Gson        mGson;
    protected Handler     mMainThreadHandler;
    protected String      mLogName;

    public BaseApiIntentService(String name) {
        super(name);
        mLogName = name;
        mGson = new Gson();
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());


        Timber.tag(mLogName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        getDefaultDataFromIntent(intent);

        // A url extra marks a follow-up request, such as a next page, that skips performOperation.
        String toLoad = intent.getStringExtra("url");
        if (intent.hasExtra("query_map")) {
            mQueryMap = ServiceBuilder.unbundleQueryMap(intent);
        }

        if (!TextUtils.isEmpty(toLoad)) {
            try {
                String json = ZalbenoApi.getJsonFromServer(this.getApplicationContext(), toLoad, mCallingTag);

                // The analytics event is sent only after a successful fetch, and before the
                // results are handled.
                AnalyticsHelper.sendInfiniteScrollEvent(this);
                handleResultsFromPassedInUrl(intent, json);

            } catch (ApiException e) {
                // No-auth failures are not posted, but they are still logged.
                if (!e.isNoAuthEvent()) {
                    ApiFailureEvent.build()
                            .exception(e)
                            .group(mCallingTag)
                            .post();
                }
                Timber.e(e, "API Exception occurred.");
            }
        } else {
            performOperation(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here is what lets onEvent receive CancelApiEvent while the service is alive.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    protected abstract void performOperation(Intent intent);

    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        // Default does nothing; subclasses handle results loaded from a passed-in URL.
    }

    protected static void addDefaultDataToIntent(Intent intent, String callingTag) {
        // An empty tag is not stored, so the service then reads a null calling tag.
        if (!TextUtils.isEmpty(callingTag)) {
            intent.putExtra(EXTRA_CALLING_TAG, callingTag);
        }
    }


    protected void getDefaultDataFromIntent(Intent intent) {
        if (intent != null) {
            mCallingTag = intent.getStringExtra(EXTRA_CALLING_TAG);
        }
    }

    protected String setUrl(String url) {
        mUrl = url;
        // The log name is used as a prefix with no separator: name "X" and url "u" log "XUrl: u".
        Timber.d("%sUrl: %s", mLogName, url);
        return mUrl;
    }

    protected String appendQueryMapToUrl(ZalbenoUrlProvider.Builder urlBuilder) {
        if (mQueryMap != null) {
            urlBuilder.addParams(mQueryMap);
        }

        return urlBuilder.build(this.getApplicationContext());
    }

    protected String getCallingTag() {
        return mCallingTag;
    }

    protected ApiException getException(String msg) {
        return new ApiException(msg, mUrl, this.getApplicationContext());
    }

    protected ApiException getException(Exception e) {
        return new ApiException(e, mUrl, this.getApplicationContext());
    }

    protected <T> T serialize(String json, Class<T> clss) {
        T object = null;
        try {
            // A JsonParseException is logged, wrapped with the current URL, and null is returned,
            // so callers must handle null.
            object = mGson.fromJson(json, clss);
        } catch (JsonParseException e) {
            Timber.e(getException(e), "");
        }

        return object;
    }

    protected void postEventToMainThread(final Object event) {
        EventBus.getDefault().post(event);
    }

    @Deprecated
    protected boolean isCancellationException(Throwable t) {
        return ZalbenoUrlProvider.isCancellationException(t);
    }

    public void onEvent(CancelApiEvent event) {
        // stop loading the service
        if (event.isCaller(mCallingTag)) {
            // Cancels every Ion request in this caller's group and stops the service; events for
            // other callers are ignored.
            Ion.getDefault(this.getApplicationContext())
                    .cancelAll(mCallingTag);
            stopSelf();
        }
    }
}
