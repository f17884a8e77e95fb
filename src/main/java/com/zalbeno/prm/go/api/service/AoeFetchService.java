/*
 * Fetches areas of expertise in a background IntentService and reports them on the event bus.
 * performOperation reads a type extra and builds a query map from the query and paging extras. It
 * then loads either the full list, with that map appended to the URL, or the list for one
 * provider. Both paths parse the JSON and pass it to handleResults, which posts an
 * AoeFetchedEvent, or a null-response failure, tagged with the caller's tag. Follow-up URLs passed
 * in the intent arrive through the base class and take the same parsing path.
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
import com.zalbeno.prm.go.bus.api.AoeFetchedEvent;
import com.zalbeno.prm.go.model.AreaOfExpertise;

import java.util.ArrayList;

import timber.log.Timber;

public class AoeFetchService extends BaseApiIntentService {

    public static final  String TAG                   = "AreaOfExpertiseFetchService";
    private Context mContext;

    public AoeFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        // Kept in a field because the provider fetch reads it later.
        mContext = this.getApplicationContext();

        // 1: all areas of expertise, 2: areas of expertise for a provider
        int type = intent.getIntExtra("type", 1);
        // Runs for both types and replaces any query map the base class unbundled from the intent;
        // only the full-list fetch appends it to its URL.
        buildQueryMap(intent);

        try {
            // Any type other than 1 or 2 matches no case, so nothing is fetched and no event is
            // posted.
            switch (type) {
                case 1:
                    fetchAreasOfExpertise();
                    break;
                case 2:
                    fetchAreasOfExpertiseByProvider(intent);
                    break;
            }
        } catch (ApiException e) {
            // Auth and cancellation failures are dropped silently; any other failure is posted
            // with the calling tag and then logged.
            if (!e.isNoAuthEvent() && !e.isCancellationEvent(true)) {
                ApiFailureEvent.build()
                        .exception(e)
                        .group(mCallingTag)
                        .post();
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        // An empty or null body is ignored, with no event posted.
        if (!TextUtils.isEmpty(json)) {
            // parse
            // send the results
            ArrayList<AreaOfExpertise> data = ApiSerializationProvider.serializeAreasOfExpertise(json);
            handleResults(data);
        }
    }

    private void buildQueryMap(Intent intent) {
        String query = intent.getStringExtra("query");
        // Missing extras give offset 0 and page size -1.
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);

        mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, null, null);
    }

    private void fetchAreasOfExpertiseByProvider(@NonNull Intent intent) throws ApiException {
        String providerId = intent.getStringExtra("provider");

        // A missing ID raises IllegalStateException, which the ApiException handler in
        // performOperation does not catch.
        if (TextUtils.isEmpty(providerId)) {
            throw new IllegalStateException("To fetch the list of AreasOfExpertise for a provider, you must pass in" +
                    " a provider ID.");
        }

        String json = ZalbenoApi.getAreasOfExpertiseForProviderJson(mContext, providerId, mCallingTag);
        ArrayList<AreaOfExpertise> data = ApiSerializationProvider.serializeAreasOfExpertise(json);
        handleResults(data);
    }

    private void fetchAreasOfExpertise() throws ApiException {
        String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().areasOfExpertise());
        String json = ZalbenoApi.getAreasOfExpertiseJson(this.getApplicationContext(), url, mCallingTag);
        ArrayList<AreaOfExpertise> data = ApiSerializationProvider.serializeAreasOfExpertise(json);
        handleResults(data);
    }

    private void handleResults(ArrayList<AreaOfExpertise> data) {
        // A null list produces a failure event, but an empty list is still posted as a successful
        // AoeFetchedEvent.
        if (data != null) {
            AoeFetchedEvent result = new AoeFetchedEvent(mCallingTag, data);
            BusProvider.post(result);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                    .group(mCallingTag).post();
        }
    }

    public static class Builder extends ServiceBuilder {

        private String specialtyId;

        public Builder specialtyId(String id) {
            specialtyId = id;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent intent = new Intent(context, AoeFetchService.class);
            // The calling tag added here is what the service later uses to group its requests,
            // label its events and match cancellations.
            addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);
            intent.putExtra("specialty", specialtyId);
            context.startService(intent);
        }
    }
}
