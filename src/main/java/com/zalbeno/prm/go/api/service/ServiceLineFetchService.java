/*
 * Fetches service lines in a background Intent service and posts the parsed list, or a failure, to
 * the event bus under the caller's tag. performOperation first turns the query, page offset and
 * page size extras into the shared query map. It then chooses a fetch by the type extra: the
 * user's list, a provider's list, or one line by ID. Each fetch downloads JSON, parses it and
 * passes the list to handleResults, and the nested Builder writes the extras this service reads.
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
import com.zalbeno.prm.go.bus.api.ServiceLinesFetchedEvent;
import com.zalbeno.prm.go.model.scores.ServiceLine;

import java.util.ArrayList;

import timber.log.Timber;

public class ServiceLineFetchService extends BaseApiIntentService {

    public static final String TAG = "ServiceLineFetchService";
    private Context mContext;

    public ServiceLineFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();

        int type = intent.getIntExtra(ServiceBuilder.EXTRA_TYPE, ServiceBuilder.TYPE_USER);
        // Runs before the switch so mQueryMap is set before any fetch starts.
        buildQueryMap(intent);

        try {
            // TYPE_QUERY, TYPE_PRACTICE and any other type match no case, so nothing is fetched or
            // posted.
            switch (type) {
                case ServiceBuilder.TYPE_USER:
                    fetchServiceLines();
                    break;

                case ServiceBuilder.TYPE_PROVIDER:
                    fetchServiceLinesByProvider(intent);
                    break;

                case ServiceBuilder.TYPE_ID:
                    fetchServiceLinesById(intent);
                    break;
            }
        } catch (ApiException e) {
            // No-auth exceptions are only logged, with no failure event posted; the
            // IllegalStateException thrown for a missing ID is not an ApiException and leaves this
            // method uncaught.
            if (!e.isNoAuthEvent()) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
            }
            Timber.e(e, "API Exception occurred.");
        }
    }

    private void buildQueryMap(Intent intent) {
        String queryString = intent.getStringExtra("query");
        // The Builder always writes page_offset, so an unset offset arrives as -1 rather than this
        // default of 0.
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);

        mQueryMap = QueryParamUtils.buildQueryParams(queryString, mPageSize, mPageOffset, null, null);
    }

    private void fetchServiceLinesByProvider(@NonNull Intent i) throws ApiException {
        String id = i.getStringExtra("provider");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch the list of ServiceLines for a provider, " +
                    "you must pass in a provider ID.");
        }
        String json = ZalbenoApi.getServiceLinesForProviderJson(
                mContext, id, mQueryMap, mCallingTag
        );
        ArrayList<ServiceLine> serviceLines = ApiSerializationProvider.serializeServiceLines(json);
        handleResults(serviceLines);
    }

    private void fetchServiceLinesById(@NonNull Intent intent) throws ApiException {
        // Read from the extra that Builder.serviceLineId fills; an empty value throws before any
        // request is made.
        String id = intent.getStringExtra("service_line_id");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch a specific ServiceLine, you must give an ServiceLine ID.");
        }

        ZalbenoUrlProvider.Builder urlBuilder = ZalbenoUrlProvider.build().serviceLines().path(id);
        String url = appendQueryMapToUrl(urlBuilder);
        String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);
        ArrayList<ServiceLine> serviceLines = ApiSerializationProvider.serializeServiceLines(json);
        handleResults(serviceLines);
    }

    private void fetchServiceLines() throws ApiException {
        ZalbenoUrlProvider.Builder builder = ZalbenoUrlProvider.build().serviceLines();
        String url = appendQueryMapToUrl(builder);
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);
        ArrayList<ServiceLine> serviceLines = ApiSerializationProvider.serializeServiceLines(json);
        handleResults(serviceLines);
    }

    private void handleResults(ArrayList<ServiceLine> serviceLines) {
        // A null list posts FAILURE_RESPONSE_NULL; an empty list is still posted as a result.
        if (serviceLines != null) {
            ServiceLinesFetchedEvent ev = new ServiceLinesFetchedEvent(mCallingTag, serviceLines);
            BusProvider.post(ev);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).post();
        }
    }

    /**
     * Each setter reuses ServiceBuilder's type field, and serviceLineId switches it to TYPE_ID, so
     * the last type-setting call decides the fetch.
     */
    public static class Builder extends ServiceBuilder {

        private String serviceLineId;

        public Builder serviceLineId(String id) {
            serviceLineId = id;
            type = TYPE_ID;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent i = new Intent(context, ServiceLineFetchService.class);
            // Extras are written here directly instead of through addParamsToIntent, so queryMap,
            // url and practiceId set on this builder never reach the service.
            addDefaultDataToIntent(i, callingTag);
            i.putExtra(EXTRA_TYPE, type);
            i.putExtra("page_offset", pageOffset);
            // Any page size of zero or below is sent as -1; for example, page(0, 0) sends -1,
            // while pageOffset is sent as it is.
            i.putExtra("page_size", pageSize > 0 ? pageSize : -1);
            i.putExtra("query", query);
            i.putExtra("provider", providerId);
            i.putExtra("service_line_id", serviceLineId);
            context.startService(i);
        }

    }
}
