/*
 * Fetches alert lists for an AlertsHost filter and posts the parsed AlertsApiResponse on the event
 * bus. Builder.start requires a filter and packs it with the calling tag, the issue-type flags and
 * the request parameters into an Intent. performOperation reads the filter back, restores a query
 * map when one was sent, asks the filter for its alerts URL and downloads the JSON. In a parsed
 * response, open issues are tagged with activity type 3 and overdue tasks with type 2 before
 * posting. A failed parse posts a FAILURE_SERIALIZATION_ERROR ApiFailureEvent.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.AlertsApiResponse;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.activities.custom.PrmActivity;

import java.util.ArrayList;

import timber.log.Timber;

public class PrmAlertsFetchService extends BaseApiIntentService {
    public static final String TAG = "ProviderFetchService";

    private static final String EXTRA_ISSUE_TYPES = "issue_types";

    private AlertsHost mFilter;
    private IssueType mIssueType;

    /**
     * Carries four flags for escalated and high, medium and low priority. It implements Parcelable
     * so Builder can put it in an Intent extra.
     */
    private static class IssueType implements Parcelable {
        private boolean escalated;
        private boolean priorityHigh;
        private boolean priorityMedium;
        private boolean priorityLow;

        private IssueType(boolean escalated, boolean priorityHigh, boolean priorityMedium, boolean priorityLow) {
            this.escalated = escalated;
            this.priorityHigh = priorityHigh;
            this.priorityMedium = priorityMedium;
            this.priorityLow = priorityLow;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag is one byte, 1 for true and 0 for false, in the order high, medium, low,
            // escalated. This is not the constructor's argument order, and the Parcel constructor
            // must read in this same order.
            dest.writeByte(this.priorityHigh ? (byte) 1 : (byte) 0);
            dest.writeByte(this.priorityMedium ? (byte) 1 : (byte) 0);
            dest.writeByte(this.priorityLow ? (byte) 1 : (byte) 0);
            dest.writeByte(this.escalated ? (byte) 1 : (byte) 0);
        }

        public IssueType() {
        }

        private IssueType(Parcel in) {
            // Any nonzero byte reads as true, mirroring the order writeToParcel uses.
            this.priorityHigh = in.readByte() != 0;
            this.priorityMedium = in.readByte() != 0;
            this.priorityLow = in.readByte() != 0;
            this.escalated = in.readByte() != 0;
        }

        public static final Parcelable.Creator<IssueType> CREATOR = new Parcelable.Creator<IssueType>() {
            @Override
            public IssueType createFromParcel(Parcel source) {
                return new IssueType(source);
            }

            @Override
            public IssueType[] newArray(int size) {
                return new IssueType[size];
            }
        };
    }


    public PrmAlertsFetchService() {
        super(TAG);
    }

    @Override
    protected void performOperation(Intent intent) {
        mFilter = intent.getParcelableExtra("alerts_host");
        // Without an alerts_host extra the service does nothing and posts no event.
        if (mFilter != null) {
            if (intent.hasExtra("query_map")) {
                // The query map is replaced only when the Intent carries one; otherwise the map
                // already held by the base class is used.
                mQueryMap = Builder.unbundleQueryMap(intent);
            }

            try {
                fetchAlerts();
            } catch (ApiException e) {
                // Unlike the practice service, cancellations are not filtered out here. Every
                // ApiException is logged, but no-auth errors are not posted.
                if (!e.isNoAuthEvent()) {
                    ApiFailureEvent.build().exception(e).group(mCallingTag).post();
                }
                Timber.e(e, "API Exception occurred.");
            }
        }
    }

    private void fetchAlerts() throws ApiException {
        // The filter builds the URL from the current query map and context.
        String url = mFilter.getAlertsUrl(mQueryMap, getApplicationContext());
        String json = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);

        handleJson(json);
    }

    private void handleJson(String json) {
        AlertsApiResponse response = ApiSerializationProvider.serializeAlerts(json);
        // A null parse result posts failure FAILURE_SERIALIZATION_ERROR. Successful responses are
        // tagged before they are posted.
        if (response != null) {
            setActivityType(response);
            BusProvider.post(response);
        } else {
            ApiFailureEvent.build().failureResult(ApiFailureEvent.FAILURE_SERIALIZATION_ERROR)
                    .group(mCallingTag).post();
        }
    }

    /**
     * Marks open issues and overdue tasks with their activity types.
     */
    private void setActivityType(@NonNull AlertsApiResponse response) {
        // Both loops read the size once and index into the list; the list sizes are not changed
        // while tagging.
        ArrayList<PrmActivity> prmActivities = response.getOpenIssues();
        if (prmActivities != null) {
            int listSize = prmActivities.size();
            for (int i = 0; i < listSize; i++) {
                PrmActivity activity = prmActivities.get(i);
                // Open issues get type 3 and overdue tasks type 2, so subscribers can treat the
                // two lists differently.
                activity.setPrmActivityType(3);
            }
        }

        prmActivities = response.getOverdueTasks();
        if (prmActivities != null) {
            int listSize = prmActivities.size();
            for (int i = 0; i < listSize; i++) {
                PrmActivity activity = prmActivities.get(i);
                activity.setPrmActivityType(2);
            }
        }
    }


    public static class Builder extends ServiceBuilder {
        private AlertsHost filter;
        private IssueType issueType;

        public Builder filter(AlertsHost filter) {
            this.filter = filter;
            return this;
        }

        public Builder issueTypes(boolean escalated, boolean priorityHigh, boolean priorityMedium, boolean priorityLow) {
            issueType = new IssueType(escalated, priorityHigh, priorityMedium, priorityLow);
            return this;
        }

        @Override
        public void start(Context context) {
            // A missing filter throws before any Intent is built; every other field is optional.
            if (filter == null) {
                throw new IllegalStateException("You must set a Filter");
            }

            final Intent intent = new Intent(context, PrmAlertsFetchService.class);
            addDefaultDataToIntent(intent, callingTag);
            intent.putExtra("alerts_host", filter);
            // Stays null when issueTypes was never called.
            intent.putExtra(EXTRA_ISSUE_TYPES, issueType);

            addParamsToIntent(intent);
            context.startService(intent);
        }
    }
}
