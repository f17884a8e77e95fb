/*
 * Fetches "describes" option data for an activity URL path and posts it to the main thread as a
 * DescribesApiResponse. A static, time-expiring LRU cache keyed by the path lets repeat requests
 * skip the network. On a cache hit, performOperation wraps the cached map in a new response and
 * posts it. On a miss with a non-empty path, it requests describes/{path} and parses the JSON with
 * a deserializer bound to that path. It then stamps each item with its map key, caches the map and
 * posts the response. Null responses and parse errors post a FAILURE_RESPONSE_NULL ApiFailureEvent
 * for the calling tag.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.DescribesApiResponse;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.model.activities.DescribesItem;
import com.zalbeno.prm.go.utils.TimeExpiringLruCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class PrmActivityDescribesFetchService extends BaseApiIntentService {
    public static final String TAG = "SendPrmActivityService";

    private static final String EXTRA_PRM_ACTIVITY_URL_PATH = "prm_activity_url_path";

    /**
     * Store the data we pull off the server so we don't have to make as many server requests.
     */
    private static TimeExpiringLruCache<String, Map<String, ArrayList<DescribesItem>>> sTimeCache;

    public PrmActivityDescribesFetchService() {
        super(TAG);
        Timber.tag(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        final String urlPath = intent.getStringExtra(EXTRA_PRM_ACTIVITY_URL_PATH);

        //Initialize cache (entries expire after 30 minutes)
        if (sTimeCache == null) {
            // Created lazily on the first request. Because the field is static, cached entries
            // outlive a single service run for as long as the process lives.
            sTimeCache = new TimeExpiringLruCache<>(10, 1800000L);
        }

        //Check in-memory cache
        final Map<String, ArrayList<DescribesItem>> cachedData = sTimeCache.get(urlPath);
        // The cache is checked before the path is tested. On a miss, a null or empty path makes no
        // request and posts no event.
        if(cachedData != null) {
            handleResponse(cachedData);
        } else if (!TextUtils.isEmpty(urlPath)) {
            try {
                makeRequestForDescribesEntry(urlPath);
            } catch (ApiException e) {
                // Cancellation and no-auth exceptions are dropped silently; other API errors are
                // posted for the calling tag and logged.
                if (!e.isNoAuthEvent() && !e.isCancellationEvent(true)) {
                    ApiFailureEvent.build().exception(e).group(mCallingTag).post();
                    Timber.e(e, "API Exception occurred.");
                }
            }
        }
    }

    private void makeRequestForDescribesEntry(@NonNull String urlPath) throws ApiException {
        // The URL is the describes endpoint with the activity URL path appended; no query map is
        // added.
        final String url = ZalbenoUrlProvider.build().describes().path(urlPath).build(getApplicationContext());
        final String json = ZalbenoApi.create().url(url).context(getApplicationContext()).
                build().makeRequest();

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The deserializer is given urlPath so it can read a response shaped for that
            // particular path.
            gsonBuilder.registerTypeAdapter(DescribesApiResponse.class, new DescribesApiResponse.Deserializer(urlPath));

            final Gson gson = gsonBuilder.create();
            final DescribesApiResponse response = gson.fromJson(json, DescribesApiResponse.class);
            // If the data map is null, the response is still posted but nothing is cached, so the
            // next request for this path goes to the network again.
            if (response != null) {
                final Map<String, ArrayList<DescribesItem>> options = response.getData();
                if (options != null) {
                    //Assign the key to each item so we can get it later, for processing.
                    for (Map.Entry<String, ArrayList<DescribesItem>> entry : options.entrySet()) {
                        final String key = entry.getKey();
                        final ArrayList<DescribesItem> items = entry.getValue();
                        if (items != null) {
                            for (DescribesItem item : items) {
                                // Each item records the map key it was listed under, so
                                // subscribers can tell the groups apart after flattening.
                                item.setKey(key);
                            }
                        }
                    }

                    //Store in cache.
                    sTimeCache.put(urlPath, options);
                }

                // Posted whether or not a data map was present.
                handleResponse(response);
            } else {
                ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                        .group(mCallingTag).build().postEvent();
            }
        } catch (JsonParseException jsone) {
            // A parse error is logged and posted as a failure, like an empty response.
            Timber.e(jsone, "Error serializing json.");
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                    .group(mCallingTag).build().postEvent();
        }
        Timber.d("");
    }

    /**
     * Network responses are posted as parsed.
     */
    private void handleResponse(DescribesApiResponse response) {
        postEventToMainThread(response);
    }

    /**
     * Cache hits are rewrapped into the same response type, so subscribers handle hits and misses
     * alike.
     */
    private void handleResponse(Map<String, ArrayList<DescribesItem>> data) {
        postEventToMainThread(new DescribesApiResponse(data));
    }

    public static class Builder extends ServiceBuilder {
        private String prmActivityUrlPath;

        public Builder prmActivityUrlPath(String prmActivityUrlPath) {
            this.prmActivityUrlPath = prmActivityUrlPath;
            return this;
        }

        @Override
        public void start(Context context) {
            // An empty URL path starts no service and gives no error. A missing calling tag
            // throws, in validateRequest.
            if (validateRequest()) {
                final Intent intent = new Intent(context, PrmActivityDescribesFetchService.class);
                addDefaultDataToIntent(intent, callingTag);
                addParamsToIntent(intent);

                intent.putExtra(EXTRA_PRM_ACTIVITY_URL_PATH, prmActivityUrlPath);
                context.startService(intent);
            }
        }

        private boolean validateRequest() {
            if (TextUtils.isEmpty(callingTag)) {
                throw new IllegalStateException("You must set a calling tag/group.");
            }

            // Returns false for a null or empty path, which makes start a no-op.
            return !TextUtils.isEmpty(prmActivityUrlPath);
        }
    }
}
