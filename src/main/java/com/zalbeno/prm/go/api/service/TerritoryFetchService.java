/*
 * Fetches territories in a background Intent service and posts the parsed list, or a failure, to
 * the event bus under the caller's tag. performOperation restores the query map from the Intent
 * when present. It then picks a fetch by the type extra: the user's territories, a provider's, or
 * one territory whose ID is in the task extra. JSON from a passed-in URL goes through
 * handleResultsFromPassedInUrl, which ignores empty bodies, and every fetched list ends in
 * handleResults.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.TerritoriesFetchedEvent;
import com.zalbeno.prm.go.model.Territory;

import java.util.ArrayList;

import timber.log.Timber;

public class TerritoryFetchService extends BaseApiIntentService {

    /**
     * Has the same value as ServiceBuilder.EXTRA_TYPE, which addParamsToIntent writes, so the type
     * the Builder sets is read back here.
     */
    private static final String EXTRA_TYPE = "type";
    public static final String TAG = "TerritoryFetchService";
    private Context mContext;

    public TerritoryFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();

        int type = intent.getIntExtra(EXTRA_TYPE, ServiceBuilder.TYPE_USER);
        // When query_map is absent, mQueryMap is left unchanged.
        if (intent.hasExtra("query_map")) {
            mQueryMap = ServiceBuilder.unbundleQueryMap(intent);
        }

        try {
            // TYPE_QUERY and TYPE_PRACTICE, which params and practiceId set, match no case and
            // fetch nothing.
            switch (type) {
                case ServiceBuilder.TYPE_USER:
                    fetchTerritoriesForUser();
                    break;

                case ServiceBuilder.TYPE_PROVIDER:
                    fetchTerritoriesByProvider(intent);
                    break;

                case ServiceBuilder.TYPE_ID:
                    fetchTerritoryById(intent);
                    break;
            }
        } catch (ApiException e) {
            // No-auth exceptions are logged only; a missing ID throws IllegalStateException, which
            // passes through this catch.
            if (!e.isNoAuthEvent()) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
            }
            Timber.e(e, "API Exception occurred.");
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent i, String json) {
        // An empty or null body posts no event at all, unlike a null parse result, which
        // handleResults reports as a failure.
        if (!TextUtils.isEmpty(json)) {
            ArrayList<Territory> territories = ApiSerializationProvider.serializeTerritories(json);
            handleResults(territories);
        }
    }

    private void fetchTerritoriesByProvider(@NonNull Intent intent) throws ApiException {
        String id = intent.getStringExtra("provider");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch the list of issues for a provider, " +
                                                    "you must pass in a provider ID.");
        }

        // Appends the provider ID and then Territories as path segments after the provider base,
        // with mQueryMap as parameters.
        ZalbenoUrlProvider.Builder urlBuilder = ZalbenoUrlProvider.build()
                                                                    .provider()
                                                                    .addParams(mQueryMap).path(id)
                                                                    .path("Territories");
        final String url = urlBuilder.build(getApplicationContext());
        String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);
        ArrayList<Territory> territories = ApiSerializationProvider.serializeTerritories(json);
        handleResults(territories);
    }

    private void fetchTerritoryById(@NonNull Intent intent) throws ApiException {
        // The territory ID travels under the task key, which Builder.start writes.
        String id = intent.getStringExtra("task");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch a specific Territory, " +
                                                    "you must give an Territory ID.");
        }
        String json = ZalbenoApi.getTerritoriesJson(mContext, id, mCallingTag);
        ArrayList<Territory> territories = ApiSerializationProvider.serializeTerritories(json);
        handleResults(territories);
    }

    private void fetchTerritoriesForUser() throws ApiException {
        // The user's own list is read from the myTerritories path of the territories endpoint.
        ZalbenoUrlProvider.Builder urlBuilder = ZalbenoUrlProvider.build().territories().path("myTerritories");
        String url = appendQueryMapToUrl(urlBuilder);
        String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);
        ArrayList<Territory> territories = ApiSerializationProvider.serializeTerritories(json);
        handleResults(territories);
    }

    /**
     * A null list posts failure FAILURE_RESPONSE_NULL. An empty list is still a success.
     */
    private void handleResults(ArrayList<Territory> territories) {
        if (territories != null) {
            TerritoriesFetchedEvent ev = new TerritoriesFetchedEvent(mCallingTag, territories);
            BusProvider.post(ev);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).post();
        }
    }

    public static class Builder extends ServiceBuilder {

        private String territoryId;

        public Builder territoryId(String territoryId) {
            this.territoryId = territoryId;
            this.type = ServiceBuilder.TYPE_ID;
            return this;
        }

        /**
         * Resets type to TYPE_USER, undoing an earlier territoryId, providerId or params call; the
         * territory ID itself is still sent.
         */
        public Builder fetchUsers() {
            this.type = ServiceBuilder.TYPE_USER;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent i = new Intent(context, TerritoryFetchService.class);
            addDefaultDataToIntent(i, callingTag);
            // addParamsToIntent carries query_map here, and performOperation restores it before
            // fetching.
            addParamsToIntent(i);
            i.putExtra("task", territoryId);

            context.startService(i);
        }

    }
}
