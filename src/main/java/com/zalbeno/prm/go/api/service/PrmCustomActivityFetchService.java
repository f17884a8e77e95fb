/*
 * Fetches a list of custom activities of the same activity type as a template activity and posts
 * them on the event bus. A PrmActivityHost builds the request URL. Builder.start puts the template
 * activity and the host into the Intent alongside the default data and parameters.
 * performOperation restores both, builds the query map and, for type 1, runs the fetch. Each
 * parsed activity is stamped with the template's activity type. The list is then posted as a
 * PrmActivityListFetchEvent carrying that type and the calling tag, or as a FAILURE_RESPONSE_NULL
 * failure when parsing yields null.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.PrmActivityListFetchEvent;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

import timber.log.Timber;

public class PrmCustomActivityFetchService extends BaseApiIntentService {
    public static final String TAG = "PrmActivityFeedFetchService";

    private PrmActivityHost mPrmActivityHost;
    private Context mContext;
    private IPrmCustomActivity mCustomActivity;

    public PrmCustomActivityFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();
        // A missing type defaults to 1; only type 1 fetches, and any other value posts nothing.
        int type = intent.getIntExtra("type", 1);
        // Must run before the fetch, because fetchMyActivity dereferences both the host and the
        // template activity.
        unbundleDataFromIntent(intent);
        buildQueryMap(intent);

        try {
            switch (type) {
                case 1:
                    fetchMyActivity();
                    break;
            }
        } catch (ApiException e) {
            if (!e.isNoAuthEvent() && !e.isCancellationEvent(true)) {
                // The error body is parsed and the HTTP response code is attached, so subscribers
                // get more than the bare exception.
                e.serializeJsonForError();
                ApiFailureEvent.build().exception(e).responseCode(e.getResponseCode()).group(mCallingTag).post();
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    private void unbundleDataFromIntent(Intent intent) {
        mCustomActivity = intent.getParcelableExtra("prm_activity");
        mPrmActivityHost = intent.getParcelableExtra("prm_activity_host");
    }

    /**
     * Gets the fetch parameters from the passed in intent
     */
    private void buildQueryMap(Intent intent) {
        String query = intent.getStringExtra("query");
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);

        // An explicit query map in the Intent takes precedence. The map is built from the query
        // and paging extras only when none was sent.
        mQueryMap = Builder.unbundleQueryMap(intent);
        if (mQueryMap == null) {
            mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, null, null);
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        // Null or empty JSON is ignored and posts no event.
        if (!TextUtils.isEmpty(json)) {
            // Read here as well, because setTypes and handleResults both take the activity type
            // from the template.
            mCustomActivity = intent.getParcelableExtra("prm_activity");
            ArrayList<IPrmCustomActivity> activities = ApiSerializationProvider.serializeCustomActivities(json);
            setTypes(activities);
            handleResults(activities);
        }
    }

    private void fetchMyActivity() throws ApiException {
        // The host combines this service, the template's activity type and the query map into the
        // request URL.
        final String url = mPrmActivityHost.constructCustomActivitiesUrl(this, mCustomActivity.getPrmActivityType(), mQueryMap);
        final String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);

        ArrayList<IPrmCustomActivity> activities = ApiSerializationProvider.serializeCustomActivities(json);
        setTypes(activities);
        handleResults(activities);
    }

    /**
     * Iterates through each activity and ensures each one has the prm activity type set.
     */
    private void setTypes(ArrayList<IPrmCustomActivity> prmActivities) {
        if (prmActivities != null) {
            for (IPrmCustomActivity activity : prmActivities) {
                // Every item gets the template's type, whatever the server returned for it.
                activity.setPrmActivityType(mCustomActivity.getPrmActivityType());
            }
        }
    }

    private void handleResults(ArrayList<IPrmCustomActivity> prmActivities) {
        if (prmActivities != null) {
            // An empty list is still posted as a successful result.
            BusProvider.post(new PrmActivityListFetchEvent(mCustomActivity.getPrmActivityType(), prmActivities, mCallingTag));
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL)
                    .group(mCallingTag).post();
        }
    }

    public static class Builder extends ServiceBuilder {
        private IPrmCustomActivity prmActivity;
        private PrmActivityHost prmActivityHost;

        public Builder prmActivity(IPrmCustomActivity prmActivity) {
            this.prmActivity = prmActivity;
            return this;
        }

        public Builder prmActivityHost(PrmActivityHost prmActivityHost) {
            this.prmActivityHost = prmActivityHost;
            return this;
        }

        @Override
        public void start(Context context) {
            // start does no validation; a missing activity or host surfaces only when the service
            // runs.
            final Intent intent = new Intent(context, PrmCustomActivityFetchService.class);
            addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);

            intent.putExtra("prm_activity", prmActivity);
            intent.putExtra("prm_activity_host", prmActivityHost);
            context.startService(intent);
        }
    }
}
