/*
 * Fetches the scores of one provider from the Zalbeno API on a background service and reports them
 * over the app bus. performOperation builds a query map from the query and paging extras, then
 * acts only when the "type" extra is 2, passing the provider ID and query map to the score call.
 * handleResults posts a ProviderScoreFetchedEvent for parsed scores, or a null-response failure
 * when parsing yields null.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ProviderScoreFetchedEvent;
import com.zalbeno.prm.go.model.scores.ProviderScore;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * IntentService which fetches {@link ProviderScore} objects when passed appropriate parameters through the intent.
 */
public class ProviderScoreFetchService extends BaseApiIntentService {
    public static final String TAG = "ProviderScoreFetchService";

    /**
     * Reassigned to the application context at the start of each run and used by the score
     * request.
     */
    private Context mContext;
    
    public ProviderScoreFetchService() {
        super(ProviderScoreFetchService.TAG);
    }

    @Override
    protected void performOperation( final Intent intent) {
        mContext = getApplicationContext();

        // The default of 1 falls to the default branch, so without an explicit type of 2 nothing
        // is fetched.
        final int type = intent.getIntExtra("type", 1);

        buildQueryMap(intent);

        try {
            switch (type) {
                case 2: {
                    fetchProviderScoreByProvider(intent);
                    break;
                }
                default: {
                    // Do nothing
                }
            }
        } catch ( ApiException exception ) {
            if ( !exception.isNoAuthEvent() ) {
                ApiFailureEvent.build().exception(exception).group(mCallingTag).post();
            }
            Timber.e(exception, "API Exception occurred.");
        }
    }

    private void buildQueryMap( Intent intent ) {
        final String query = intent.getStringExtra("query");
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);
        // No specialty or AOE filters are passed; only the query and paging reach the map.
        mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, null, null);
    }

    /**
     * Fetches all {@link com.zalbeno.prm.go.model.scores.ProviderScore} objects associated
     * with a {@link com.zalbeno.prm.go.model.Provider} by their unique ID.
     */
    private void fetchProviderScoreByProvider(@NonNull Intent intent) throws ApiException {
        final String id = intent.getStringExtra("provider");
        // A missing provider ID throws IllegalStateException, which the ApiException catch in
        // performOperation does not handle.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch the list of ServiceLines for a provider, you must pass in a provider ID.");
        }

        // The query map is handed to the API call directly rather than appended to a URL here.
        String json = ZalbenoApi.getProviderScoreJson(mContext, id, mQueryMap, mCallingTag);
        ArrayList<ProviderScore> scores = ApiSerializationProvider.serializeProviderScore(json);

        handleResults(scores);
    }

    /**
     * Sends a {@link ProviderScoreFetchedEvent} with the results, or an
     * {@link ApiFailureEvent} when they could not be parsed.
     * @param scores - List of serialized {@link ProviderScore} objects.
     */
    private void handleResults(ArrayList<ProviderScore> scores) {
        // An empty list still counts as success and is posted; only a null result produces the
        // FAILURE_RESPONSE_NULL failure event.
        if (scores != null) {
            ProviderScoreFetchedEvent event = new ProviderScoreFetchedEvent(mCallingTag, scores);
            BusProvider.post(event);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).post();
        }
    }

    /**
     * Static class to assist with building the params and API calls for fetching {@link ProviderScore} objects
     */
    public static class Builder extends ServiceBuilder {
        /**
         * Writes no extras of its own beyond the default data and the base builder's params, so
         * the "type" and "provider" values read by performOperation can only come through
         * addParamsToIntent.
         */
        @Override public void start( Context context ) {
            final Intent intent = new Intent(context, ProviderScoreFetchService.class);

            BaseApiIntentService.addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);

            context.startService(intent);
        }
    }
}
