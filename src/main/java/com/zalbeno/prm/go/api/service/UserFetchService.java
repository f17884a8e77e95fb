/*
 * Runs as a background intent service that fetches either one user or the full user list from the
 * users endpoint, chosen by an integer "type" extra. performOperation reads an optional query map
 * into shared state, dispatches on the type, and turns any ApiException into an ApiFailureEvent.
 * Each fetch passes its URL through appendQueryMapToUrl, downloads JSON, parses it into PrmUser
 * objects, and posts either the result or a serialization failure on the event bus. The nested
 * Builder packs the calling tag, parameters and an optional user id into the Intent that starts
 * the service.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.model.PrmUser;
import com.zalbeno.prm.go.utils.PreferenceUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class UserFetchService extends BaseApiIntentService {
    public static final String TAG = "UserFetchService";
    private static final String EXTRA_USER_ID = "user_id";


    public UserFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        // Type 6 fetches one user and type 1 fetches the list; the default of 2, or any other
        // value, matches no case, so nothing is fetched and nothing is posted.
        int type = intent.getIntExtra("type", 2);

        // mQueryMap is overwritten only when the Intent carries a query map, and it must be set
        // before the fetch methods build their URLs.
        if (intent.hasExtra("query_map")) {
            mQueryMap = Builder.unbundleQueryMap(intent);
        }

        try {
            switch (type) {
                case 6:
                    fetchUserData(intent);
                    break;

                case 1:
                    fetchUsersData();

                    break;
            }
        } catch (ApiException e) {
            // No-auth exceptions are not broadcast as failures, but every ApiException is still
            // logged. Because an ApiException is passed, the builder stores its ApiError and
            // response code, and the event's exception field stays null.
            if (!e.isNoAuthEvent()) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
            }

            Timber.e(e, "API Exception occurred.");
        }
    }

    private void fetchUserData(Intent intent) throws ApiException {
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        // A null or empty user_id throws IllegalStateException, which the catch in
        // performOperation does not handle because it only catches ApiException.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("You must pass in a User ID to fetch a specific user.");
        }

        final String builtUrl = appendQueryMapToUrl(ZalbenoUrlProvider.build().users().path(userId));
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), builtUrl, mCallingTag);
        ArrayList<PrmUser> users = ApiSerializationProvider.serializeUsers(json);
        PrmUser user = null;

        // A null result and an empty list both leave user null and lead to the
        // serialization-failure event; when several users come back, only the first is used.
        if (users != null && users.size() > 0) {
            user = users.get(0);
        }

        if (user != null) {
            // The raw JSON and the org data are stored before the user is posted, so both are
            // already saved when subscribers receive the event.
            PreferenceUtils.setUserJson(getApplicationContext(), json);
            PreferenceUtils.setOrgData(getApplicationContext(), user);

            // The app-open event is sent only while isAppOpenTracked reports false.
            if (!AnalyticsHelper.isAppOpenTracked(this)) {
                AnalyticsHelper.sendAppOpenEvent(this);
            }

            BusProvider.post(user);
        } else {
            ApiFailureEvent.build()
                    .failureResult(ApiFailureEvent.FAILURE_SERIALIZATION_ERROR)
                    .group(mCallingTag)
                    .post();
        }
    }

    private void fetchUsersData() throws ApiException {
        String builtUrl = appendQueryMapToUrl(ZalbenoUrlProvider.build().users());
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), builtUrl, mCallingTag);
        ArrayList<PrmUser> prmUsers = ApiSerializationProvider.serializeUsers(json);

        // Unlike fetchUserData, an empty list counts as success and is posted as is; only a null
        // parse result reports a failure.
        if (prmUsers == null) {
            ApiFailureEvent.build()
                    .failureResult(ApiFailureEvent.FAILURE_SERIALIZATION_ERROR)
                    .group(mCallingTag)
                    .post();
        } else {
            BusProvider.post(prmUsers);
        }
    }

    /**
     * Calling userId switches the request to the single-user fetch; without that call, type keeps
     * whatever ServiceBuilder holds.
     */
    public static class Builder extends ServiceBuilder {
        private String userId;

        public Builder userId(String userId) {
            this.userId = userId;
            // 6 is the type that performOperation routes to fetchUserData.
            type = 6;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent intent = new Intent(context, UserFetchService.class);

            // The default data and the parameters go on the Intent first, and the user id only
            // when it is non-empty, so userId("") still sets type 6 but leads fetchUserData to
            // throw.
            BaseApiIntentService.addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);

            if (!TextUtils.isEmpty(userId)) {
                intent.putExtra(EXTRA_USER_ID, userId);
            }

            context.startService(intent);
        }
    }
}
