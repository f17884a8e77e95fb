/*
 * Fetches the logged-in user's permissions and stores them. The Builder starts the service only
 * when a network is available. performOperation prepares a query map and requests the
 * users/myPermissions URL. It then parses the JSON into a map of permissions keyed by string and
 * hands it to PrmPermissionHandler to save. On an API failure it marks permissions as not fetched;
 * unless the failure is an auth or cancellation event, it also logs it and posts an
 * ApiFailureEvent carrying the response code.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.model.permission.PrmPermission;
import com.zalbeno.prm.go.model.permission.PrmPermissionHandler;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.zalbeno.prm.go.utils.Utils;

import java.util.Map;

import timber.log.Timber;

public class PermissionFetchService extends BaseApiIntentService {

    public static final String TAG = "PermissionFetchService";
    private Context mContext;
    private static int sCount;

    public PermissionFetchService() {
        super(TAG);
        Timber.tag(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = this.getApplicationContext();

        buildQueryMap(intent);

        // Progress is reported through BaseActivity.logPermission at each step, including the raw
        // fetched JSON.
        BaseActivity.logPermission("Permission fetch service launched.");

        try {
            fetchPermissions();
        } catch (ApiException e) {
            // Cleared for every ApiException, auth and cancellation ones included, before the
            // check below decides whether to report it.
            PreferenceUtils.setPermissionsBeenFetched(this, false);
            if (!e.isNoAuthEvent() && !e.isCancellationEvent(true)) {
                BaseActivity.logPermission("Permission fetch service failed: " + e.getMessage());
                ApiFailureEvent.build()
                        .exception(e)
                        .responseCode(e.getResponseCode())
                        .group(mCallingTag)
                        .post();
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    private void buildQueryMap(Intent intent) {
        String query = intent.getStringExtra("query");
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);

        // A query map bundled by the Builder takes priority; the query and paging extras are used
        // only when none was bundled.
        mQueryMap = Builder.unbundleQueryMap(intent);

        // No query map was bundled, so build one from the intent extras.
        if(mQueryMap == null) {
            mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, null, null);
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        if (!TextUtils.isEmpty(json)) {

        }
    }

    private void fetchPermissions() throws ApiException {
        // Submit a request for the list of permissions for the logged in user.
        String url = ZalbenoUrlProvider.build()
                .users()
                .path("myPermissions")
                .build(mContext);
        BaseActivity.logPermission("Fetching from URL: " + url);

        String json = ZalbenoApi.getJsonFromServer(mContext, url, mCallingTag);
        BaseActivity.logPermission("Fetched: " + json);
        // saveDeletePermissions receives the map exactly as parsed.
        Map<String, PrmPermission> permissions = ApiSerializationProvider.serializePermissions(json);

        // Process the response for the data.
        PrmPermissionHandler.saveDeletePermissions(permissions, getApplicationContext());

        Timber.d("");
    }

    public static class Builder extends ServiceBuilder {

        @Override
        public void start(Context context) {

            // Without a network no service is started and no event is posted, so callers get no
            // reply in that case.
            if(Utils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, PermissionFetchService.class);
                addDefaultDataToIntent(intent, callingTag);
                addParamsToIntent(intent);

                context.startService(intent);
            }
        }
    }
}
