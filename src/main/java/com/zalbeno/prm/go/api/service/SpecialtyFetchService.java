/*
 * Fetches specialties in a background Intent service and posts the parsed list, or a failure, to
 * the event bus under the caller's tag. performOperation picks a fetch by the type extra: the
 * user's specialties, those of a provider, or one specialty whose ID arrives in the issue extra.
 * JSON fetched from a passed-in URL is parsed the same way through the
 * handleResultsFromPassedInUrl override. Every path ends in handleResults.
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
import com.zalbeno.prm.go.bus.api.SpecialtiesFetchedEvent;
import com.zalbeno.prm.go.model.Specialty;

import java.util.ArrayList;

import timber.log.Timber;

public class SpecialtyFetchService extends BaseApiIntentService {

    public static final String TAG = "SpecialtyFetchService";
    private Context mContext;

    public SpecialtyFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mContext = getApplicationContext();
        int type = intent.getIntExtra(ServiceBuilder.EXTRA_TYPE, ServiceBuilder.TYPE_USER);

        try {
            // Only TYPE_USER, TYPE_PROVIDER and TYPE_ID are handled; TYPE_QUERY, TYPE_PRACTICE and
            // others do nothing.
            switch (type) {
                case ServiceBuilder.TYPE_USER:
                    fetchSpecialtiesForUser();
                    break;

                case ServiceBuilder.TYPE_PROVIDER:
                    fetchSpecialtiesByProvider(intent);
                    break;

                case ServiceBuilder.TYPE_ID:
                    fetchSpecialtiesById(intent);
                    break;
            }
        } catch (ApiException e) {
            // No-auth exceptions are logged but not posted; a missing ID throws
            // IllegalStateException, which this catch does not handle.
            if (!e.isNoAuthEvent()) {
                ApiFailureEvent.build().exception(e).group(mCallingTag).post();
            }
            Timber.e(e, "API Exception occurred.");
        }
    }

    @Override
    protected void handleResultsFromPassedInUrl(Intent intent, String json) {
        ArrayList<Specialty> specialties = ApiSerializationProvider.serializeSpecialties(json);
        handleResults(specialties);
    }

    private void fetchSpecialtiesByProvider(@NonNull Intent intent) throws ApiException {
        String id = intent.getStringExtra("provider");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch the list of Specialties for a provider, " +
                                                "you must pass in a provider ID.");
        }
        String json = ZalbenoApi.getSpecialtiesForProviderJson(mContext, id, mCallingTag);
        ArrayList<Specialty> specialties = ApiSerializationProvider.serializeSpecialties(json);
        handleResults(specialties);
    }

    private void fetchSpecialtiesById(@NonNull Intent intent) throws ApiException {
        // The specialty ID travels under the issue key, which the Builder's start writes.
        String id = intent.getStringExtra("issue");
        if (TextUtils.isEmpty(id)) {
            throw new IllegalStateException("To fetch a specific Specialty, " +
                                                "you must give an Specialty ID.");
        }
        String json = ZalbenoApi.getSpecialtyDetailJson(mContext, id, mCallingTag);
        ArrayList<Specialty> specialties = ApiSerializationProvider.serializeSpecialties(json);
        handleResults(specialties);
    }

    private void fetchSpecialtiesForUser() throws ApiException {
        // Builds the URL straight from mQueryMap rather than through appendQueryMapToUrl; this
        // class never assigns mQueryMap itself.
        final String url = ZalbenoUrlProvider.build().specialties().addParams(mQueryMap).build(getApplicationContext());
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);
        ArrayList<Specialty> specialties = ApiSerializationProvider.serializeSpecialties(json);
        handleResults(specialties);
    }

    /**
     * A null list posts failure FAILURE_RESPONSE_NULL. An empty list is still a success.
     */
    private void handleResults(ArrayList<Specialty> specialties) {
        if (specialties != null) {
            SpecialtiesFetchedEvent ev = new SpecialtiesFetchedEvent(mCallingTag, specialties);
            BusProvider.post(ev);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_RESPONSE_NULL).group(mCallingTag).post();
        }
    }

    /**
     * Sends its extras through addParamsToIntent, so query_map, url and paging reach the Intent
     * along with the specialty ID.
     */
    public static class Builder extends ServiceBuilder {

        private String specialtyId;

        public Builder specialtyId(String specialtyId) {
            this.specialtyId = specialtyId;
            type = TYPE_ID;
            return this;
        }

        @Override
        public void start(Context context) {
            Intent i = new Intent(context, SpecialtyFetchService.class);

            addDefaultDataToIntent(i, callingTag);
            addParamsToIntent(i);
            // Written even when null; performOperation reads it only for TYPE_ID.
            i.putExtra("issue", specialtyId);

            context.startService(i);
        }

    }
}
