/*
 * Fetches sub-service lines in a background Intent service and posts the parsed list, or a
 * failure, to the event bus under the caller's tag. The query, page offset and page size extras
 * become the shared query map. The type extra then chooses between the lines of one service line
 * and a single sub-service line by ID. Both paths parse JSON and end in handleResults, and the
 * nested Builder adds its own TYPE_SERVICE_LINE type for the first path.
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
import com.zalbeno.prm.go.bus.api.SubServiceLinesFetchedEvent;
import com.zalbeno.prm.go.model.scores.SubServiceLine;

import java.util.ArrayList;

import timber.log.Timber;

public class SubServiceLineFetchService extends BaseApiIntentService {

    public static final String TAG = "SubServiceLineFetchService";
    private Context mContext;

    public SubServiceLineFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();

        int type = intent.getIntExtra(ServiceBuilder.EXTRA_TYPE, ServiceBuilder.TYPE_USER);
        // Set before the switch so mQueryMap is ready when getSubServiceLinesForServiceLineJson
        // receives it.
        buildQueryMap(intent);

        try {
            // Only TYPE_ID and TYPE_SERVICE_LINE are matched; a Builder given neither ID keeps the
            // TYPE_USER default and so fetches and posts nothing.
            switch (type) {

                case ServiceBuilder.TYPE_ID:
                    fetchSubServiceLinesById(intent);
                    break;

                case Builder.TYPE_SERVICE_LINE:
                    fetchSubServiceLinesByProvider(intent);
                    break;
            }
        } catch (ApiException e) {
            // No-auth exceptions are logged without a failure event; others are posted to the
            // caller's group and logged.
            if (!e.isNoAuthEvent()) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
            }
            Timber.e(e, "API Exception occurred.");
        }
    }

    private void buildQueryMap(Intent intent) {
        String queryString = intent.getStringExtra("query");
        // Builder.start always writes page_offset, so an unset offset arrives as -1, not 0.
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);

        mQueryMap = QueryParamUtils.buildQueryParams(queryString, mPageSize, mPageOffset, null, null);
    }

    private void fetchSubServiceLinesByProvider(@NonNull Intent i) throws ApiException {
        // This ID comes from Builder.serviceLineId and is required; an empty one throws
        // IllegalStateException, which the ApiException catch does not handle.
        String serviceLineId = i.getStringExtra("service_line_id");
        if (TextUtils.isEmpty(serviceLineId)) {
            throw new IllegalStateException("To fetch the list of SubServiceLines for a Service Line, " +
                    "you must pass in a Service Line ID.");
        }
        String json = ZalbenoApi.getSubServiceLinesForServiceLineJson(
                mContext, serviceLineId, mQueryMap, mCallingTag
        );
        ArrayList<SubServiceLine> subServiceLines = ApiSerializationProvider.serializeSubServiceLines(json);
        handleResults(subServiceLines);
    }

    private void fetchSubServiceLinesById(@NonNull Intent intent) throws ApiException {
        // Read from the extra that Builder.subServiceLineId fills; this URL is built from that ID
        // path through appendQueryMapToUrl.
        String id = intent.getStringExtra("subservice_line_id");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch a specific SubServiceLine, " +
                                                    "you must give an SubServiceLine ID.");
        }

        ZalbenoUrlProvider.Builder urlBuilder = ZalbenoUrlProvider.build().subServiceLines().path(id);
        String url = appendQueryMapToUrl(urlBuilder);
        String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);
        ArrayList<SubServiceLine> subServiceLines = ApiSerializationProvider.serializeSubServiceLines(json);
        handleResults(subServiceLines);
    }

    /**
     * A null list posts failure FAILURE_RESPONSE_NULL. An empty list is posted as a result.
     */
    private void handleResults(ArrayList<SubServiceLine> serviceLines) {
        if (serviceLines != null) {
            SubServiceLinesFetchedEvent ev = new SubServiceLinesFetchedEvent(mCallingTag, serviceLines);
            BusProvider.post(ev);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).post();
        }
    }

    public static class Builder extends ServiceBuilder {

        /**
         * Differs from every ServiceBuilder type value (1, 2, 3, 6, 7), so it cannot match another
         * case in the switch.
         */
        static final int TYPE_SERVICE_LINE = 2000;
        private String serviceLineId;
        private String subServiceLineId;

        /**
         * The two ID setters each overwrite type, so whichever is called last decides the fetch,
         * even though both IDs are sent.
         */
        public Builder serviceLineId(String id) {
            serviceLineId = id;
            type = TYPE_SERVICE_LINE;
            return this;
        }

        public Builder subServiceLineId(String id) {
            subServiceLineId = id;
            type = TYPE_ID;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent i = new Intent(context, SubServiceLineFetchService.class);
            addDefaultDataToIntent(i, callingTag);

            // Extras are written directly, not through addParamsToIntent, so queryMap, url and
            // practiceId are not passed on.
            i.putExtra(EXTRA_TYPE, type);
            i.putExtra("page_offset", pageOffset);
            // A size of zero or less becomes -1; for example, the default -1 and page(10, 0) both
            // send -1.
            i.putExtra("page_size", pageSize > 0 ? pageSize : -1);
            i.putExtra("query", query);
            i.putExtra("provider", providerId);
            i.putExtra("service_line_id", serviceLineId);
            i.putExtra("subservice_line_id", subServiceLineId);
            context.startService(i);
        }
    }
}
