/*
 * Fetches practice records from the server in a background service and reports them on the event
 * bus. A caller uses Builder, whose start packs the calling tag, the paging and query parameters,
 * an optional practice ID and a locations flag into an Intent. performOperation reads these back
 * and fills the shared query map. It then dispatches on the integer type to fetch all practices,
 * the practices for a provider, or one practice by ID. Each path parses the JSON into Practice
 * objects and posts either a PracticesFetchedEvent or an ApiFailureEvent grouped by the calling
 * tag. The single-practice path can make a second request to attach that practice's locations
 * before it posts.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.PracticesFetchedEvent;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.ProviderLocation;

import java.util.ArrayList;

import timber.log.Timber;

public class PracticeFetchService extends BaseApiIntentService {
    public static final String TAG = "PracticeFetchService";

    private static final String EXTRA_FETCH_LOCATIONS = "fetch_locations";

    /**
     * Application context, assigned first in performOperation; the provider and by-ID fetches read
     * it, so it must be set before dispatch.
     */
    private Context mContext;
    /**
     * Only the by-ID path reads this; the list and provider fetches ignore it.
     */
    private boolean mFetchListOfLocations;

    public PracticeFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();
        // A missing type defaults to 1, so a bare Intent lists all practices. Values other than 1,
        // 2 and 6 hit the default branch and post no event at all.
        int type = intent.getIntExtra("type", 1);
        mFetchListOfLocations = intent.getBooleanExtra(EXTRA_FETCH_LOCATIONS, false);

        // Runs before dispatch because fetchPractices and fetchPracticesById append mQueryMap to
        // their URLs.
        buildQueryMap(intent);

        try {
            switch (type) {
                case 1:
                    fetchPractices();
                    break;
                case 2:
                    fetchPracticesByProvider(intent);
                    break;
                case 6:
                    fetchPracticesById(intent);
                    break;
                default:
                    break;
            }
        } catch (ApiException e) {
            // No-auth and cancellation exceptions end the request with no event. Any other
            // ApiException is posted as a failure for the calling tag and logged. The
            // IllegalStateException thrown for a missing ID is not caught here.
            if (!e.isNoAuthEvent() && !e.isCancellationEvent(true)) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        // Results from a caller-supplied URL go through the same parse and post as a normal list
        // fetch.
        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(json);
        handleResults(practices);
    }

    /**
     * Gets the fetch parameters from the passed in intent
     */
    private void buildQueryMap(Intent intent) {
        String query = intent.getStringExtra("query");
        mPageOffset = intent.getIntExtra("page_offset", 0);
        // Without extras, paging becomes offset 0 and page size -1; both are passed to
        // QueryParamUtils unchanged.
        mPageSize = intent.getIntExtra("page_size", -1);

        mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, null, null);
    }

    private void fetchPracticesByProvider(@NonNull Intent intent) throws ApiException {
        String providerId = intent.getStringExtra("provider");
        // Both null and "" fail here, before any network call.
        if (TextUtils.isEmpty(providerId)) {
            throw new IllegalStateException("To fetch the list of Practices for a provider, you must pass in a provider ID.");
        }

        // The response from this provider call is parsed with the same practice serializer as the
        // other paths.
        String json = ZalbenoApi.getSpecialtiesForProviderJson(mContext, providerId, mCallingTag);
        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(json);
        handleResults(practices);
    }

    private void fetchPracticesById(@NonNull Intent intent) throws ApiException {
        String practiceId = intent.getStringExtra("practice_id");
        if (TextUtils.isEmpty(practiceId)) {
            throw new IllegalStateException("To fetch a specific Practice, you must give an Practice ID.");
        }

        // The URL is the practices path with the ID as an extra segment, followed by the query map
        // built earlier.
        String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().practices().path(practiceId));

        String json = ZalbenoApi.getPracticesJson(mContext, url, mCallingTag);
        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(json);

        // Only the first parsed practice is posted, through the single-practice event constructor.
        // A null or empty result posts FAILURE_RESPONSE_NULL.
        if (practices != null && practices.size() > 0) {
            Practice practice = practices.get(0);

            // The locations request runs only when the caller asked for it through
            // Builder.fetchAdditionalData.
            if (mFetchListOfLocations) {
                ArrayList<ProviderLocation> locations = fetchLocations(practice);
                //Append the list of locations to the practices object.
                if (locations != null && locations.size() > 0) {
                    practice.addLocationsToList(locations);
                }
            }
            PracticesFetchedEvent event = new PracticesFetchedEvent(mCallingTag, practice);
            BusProvider.post(event);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).
                    build().postEvent();
        }
    }

    private void fetchPractices() throws ApiException {
        String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().practices());

        final String json = ZalbenoApi.getPracticesJson(getApplicationContext(), url, mCallingTag);

        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(json);
        handleResults(practices);
    }

    private void handleResults(ArrayList<Practice> practices) {
        // An empty list still counts as success; only a null parse result is reported as a
        // failure.
        if (practices != null) {
            PracticesFetchedEvent event = new PracticesFetchedEvent(mCallingTag, practices);
            BusProvider.post(event);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                    .group(mCallingTag).post();
        }
    }

    /**
     * Returns null only for a null practice. Otherwise it returns a list that is empty when the
     * request fails or parses to null. Such failures are only logged, so the practice is still
     * posted, just without locations.
     */
    private ArrayList<ProviderLocation> fetchLocations(Practice practice) {
        if (practice == null) {
            return null;
        }

        ArrayList<ProviderLocation> fetchedLocations = new ArrayList<>();
        try {
            // Builds practices/{id}/Locations with no query map, so paging settings do not apply
            // to the locations request.
            final String url = ZalbenoUrlProvider.build().practices().path(practice.getId()).path("Locations").build(getApplicationContext());
            final String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);

            ArrayList<ProviderLocation> serializedLoc = ApiSerializationProvider.serializeProviderLocations(json);
            if (serializedLoc != null) {
                fetchedLocations.addAll(serializedLoc);
            }
        } catch (ApiException e) {
            Timber.e(e, "Failed getting Location: %s", practice.getId());
        }
        return fetchedLocations;
    }

    /**
     * start does no validation. Calling practiceId switches the type to 6; otherwise the type
     * comes from ServiceBuilder.
     */
    public static class Builder extends ServiceBuilder {
        private boolean fetchLocations;

        /**
         * Sets the locations flag, which is false unless this is called; only by-ID requests act
         * on it.
         */
        public Builder fetchAdditionalData(boolean fetchAdditionalData) {
            this.fetchLocations = fetchAdditionalData;
            return this;
        }

        @Override
        public Builder practiceId(String practiceId) {
            this.practiceId = practiceId;
            // Type 6 routes to fetchPracticesById in performOperation.
            type = 6;
            return this;
        }

        @Override
        public void start(Context context) {
            final Intent intent = new Intent(context, PracticeFetchService.class);
            addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);

            // Written after the base builder's extras, under the key performOperation reads back.
            intent.putExtra(EXTRA_FETCH_LOCATIONS, fetchLocations);
            context.startService(intent);
        }
    }
}
