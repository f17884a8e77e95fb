/*
 * Fetches filterable items for a PrmFilter and posts them to the main thread as a
 * PrmFilterableApiEvent. Builder.start requires a filter, turns a type still at 0 into 1, and
 * sends the filter with the default data and parameters in an Intent. performOperation restores
 * the filter and an optional query map. It then fetches either the filter's URL with the query map
 * (type 1) or its recents URL (TYPE_RECENTS). Parsing is delegated to the filter itself.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.api.PrmFilterableApiEvent;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.PrmFilterable;

import java.util.ArrayList;

import timber.log.Timber;

public class PrmFilterFetchService extends BaseApiIntentService {
    public static final String TAG = "ProviderFetchService";

    private PrmFilter mFilter;

    public PrmFilterFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        // An Intent with no type extra gets 2, which matches neither case, so nothing is fetched.
        int type = intent.getIntExtra("type", 2);
        getFilterFromIntent(intent);

        // Without a filter nothing runs and no event is posted.
        if (mFilter != null) {
            if (intent.hasExtra("query_map")) {
                mQueryMap = Builder.unbundleQueryMap(intent);
            }

            try {
                switch (type) {
                    case 1:
                        fetchPrmFilter();
                        break;
                    // TYPE_RECENTS is 1000, which keeps a recents request distinct from the type-1
                    // normal fetch.
                    case Builder.TYPE_RECENTS:
                        fetchRecents();
                        break;
                    default:
                        break;
                }
            } catch (ApiException e) {
                // Every ApiException is logged, but no-auth errors are not posted; cancellations
                // are posted like any other failure.
                if (!e.isNoAuthEvent()) {
                    ApiFailureEvent.build().exception(e).group(mCallingTag).post();
                }
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    private void getFilterFromIntent(Intent intent) {
        if (intent != null) {
            mFilter = intent.getParcelableExtra("filter");
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        if (!TextUtils.isEmpty(json) && intent != null) {
            getFilterFromIntent(intent);

            if (mFilter != null) {
                ArrayList<PrmFilterable> providers = mFilter.serializeJson(json);
                // This path uses the three-argument event constructor with false, unlike the
                // two-argument one in handleJson.
                postEventToMainThread(new PrmFilterableApiEvent(providers, false, mCallingTag));
            }
        }
    }

    private void fetchPrmFilter() throws ApiException {
        String url = mFilter.getUrl(mQueryMap, getApplicationContext());
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);
        handleJson(json);
    }

    private void fetchRecents() throws ApiException {
        // The recents URL is built without the query map, so paging extras have no effect on this
        // request.
        String url = mFilter.getRecentsUrl(getApplicationContext());
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);
        handleJson(json);
    }

    private void handleJson(String json) {
        // Whatever the filter returns, including null, is posted as is; no failure event is posted
        // from here.
        ArrayList<PrmFilterable> providers = mFilter.serializeJson(json);
        postEventToMainThread(new PrmFilterableApiEvent(providers, mCallingTag));
    }

    public static class Builder extends ServiceBuilder {
        private static final int TYPE_RECENTS = 1000;

        private PrmFilter filter;

        public Builder filter(PrmFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder recents() {
            type = TYPE_RECENTS;
            return this;
        }

        @Override
        public void start(Context context) {
            if (filter == null) {
                throw new IllegalStateException("You must set a Filter");
            }

            final Intent intent = new Intent(context, PrmFilterFetchService.class);
            // A type still at 0 becomes 1, so a plain filter request runs the normal fetch rather
            // than falling through to nothing.
            if (type == 0) {
                type = 1;
            }

            addDefaultDataToIntent(intent, callingTag);

            intent.putExtra("filter", filter);
            addParamsToIntent(intent);
            context.startService(intent);
        }
    }
}
