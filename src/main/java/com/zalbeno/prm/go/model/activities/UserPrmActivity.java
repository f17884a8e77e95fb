/*
 * Acts as the activity host for the current user's own activities and alerts, so it builds
 * "my"-prefixed request URLs. It offers all four activity types as feed options and takes owner
 * details from each activity's parent. It holds no fields, so the hooks for adding ids, parameters
 * or card content do nothing. Parceling writes and reads no data.
 */
package com.zalbeno.prm.go.model.activities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPrmActivity implements PrmActivityHost, Parcelable, AlertsHost {

    /**
     * @return a new instance of a UserPrmActivity.
     */
    public static UserPrmActivity create() {
        return new UserPrmActivity();
    }

    /**
     * The constructor is private, so instances come only from create() or from the parcel CREATOR.
     */
    private UserPrmActivity() {
    }

    ////////////////////////////////////////////////////////////////////////////
    //Overridden methods from the PrmActivityHost
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public String constructCustomActivitiesUrl(@NonNull Context context, int prmActivityType, @Nullable Map<String, String> queryMap) {
        // e.g. type 2 gives base path "Tasks" and path "myTasks"; an unknown code gives "" for
        // both segments.
        String prmActivityTypePath = PrmActivityUtils.getUrlPathByType(prmActivityType, true);
        String prmActivityBasePath = PrmActivityUtils.getUrlPathWithMyPrefix(prmActivityType);

        return ZalbenoUrlProvider.build()
                .basePath(prmActivityTypePath)
                .path(prmActivityBasePath)
                .useV2()
                .addParams(queryMap).build(context);
    }

    @Override
    public List<PrmActivityFeedSpinnerItem> getPrmActivityOptions(@Nullable Context context) {
        // The options are added in the order issue, task, note, call (codes 3, 2, 1, 0), which
        // sets their order in the feed spinner.
        List<PrmActivityFeedSpinnerItem> items = new ArrayList<>();
        items.add(new PrmActivityFeedSpinnerItem(context, 3));
        items.add(new PrmActivityFeedSpinnerItem(context, 2));
        items.add(new PrmActivityFeedSpinnerItem(context, 1));
        items.add(new PrmActivityFeedSpinnerItem(context, 0));
        return items;
    }

    @Override
    public void appendActivityParameter(ZalbenoUrlProvider.Builder urlBuilder) {
        // Do nothing.
    }

    @Override
    public void appendIdToPrmActivityJson(JsonObject overallJsonObj) {
        //Do nothing.
    }

    @Override
    public void appendAdditionalInfoToActivityCard(@NonNull FragmentPrmCustomActivityEditor fragment, @NonNull ActivityDetailCard prmActivityDetailCard) {
        //Do nothing.
    }

    @Override
    public void copyData(@NonNull PrmActivityHost prmActivityHost) {
        //Do nothing. This implementation doesn't need to copy data over.
    }

    @Override
    public boolean hasMultipleOwners() {
        // The user view reports a single owner.
        return false;
    }

    @Override
    public String getObjectTypeName() {
        return "";
    }

    @Override
    public int getOwnerDrawableResourceId(@NonNull IPrmCustomActivity prmActivity) {
        // Picks the icon from the activity's parent type; any parent other than a practice or
        // provider gives -1, which the caller must handle.
        return PrmActivityUtils.getOwnerDrawableRes(prmActivity.getParentType());
    }

    @Override
    public String getOwnerName(@NonNull IPrmCustomActivity prmActivity) {
        return prmActivity.getParentName();
    }

    @Override
    public int getEmptyStateStringResId() {
        return R.string.activity_empty_text_user;
    }

    @Override
    public String getPresenterTagSuffix() {
        // Uses the runtime class's simple name, so presenter tags differ from those of other host
        // classes.
        return getClass().getSimpleName();
    }

    @Override
    public void sendGoogleAnalyticsActivitiesScreenView(@NonNull Context context, int activityType) {
        // e.g. type 1 sends "my_notes"; an unknown code leaves the name empty, so no screen view
        // is sent.
        String mScreenName = "";

        switch (activityType) {
            case 0:
                mScreenName = "my_calls";
                break;
            case 1:
                mScreenName = "my_notes";
                break;
            case 2:
                mScreenName = "my_tasks";
                break;
            case 3:
                mScreenName = "my_issues";
                break;
        }

        if (mScreenName.length() > 0) {
            AnalyticsHelper.sendScreenView(context, mScreenName);
        }
    }


    ////////////////////////////////////////////////////////////////
    // Parcelable interface
    ////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private UserPrmActivity(Parcel in) {
    }

    public static final Parcelable.Creator<UserPrmActivity> CREATOR = new Parcelable.Creator<UserPrmActivity>() {
        @Override
        public UserPrmActivity createFromParcel(Parcel source) {
            return new UserPrmActivity(source);
        }

        @Override
        public UserPrmActivity[] newArray(int size) {
            return new UserPrmActivity[size];
        }
    };

    @Override
    public String getAlertsUrl(Map<String, String> queryParams, Context context) {

        // Builds the user's alert list URL from base "Alerts" and path "myAlerts" on the v2 API,
        // with the given query parameters added.
        return ZalbenoUrlProvider.build()
                .basePath("Alerts")
                .useV2()
                .path("myAlerts")
                .addParams(queryParams)
                .build(context);
    }

    @Override
    public void sendAnalyticsAlertsScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "my_alerts");
    }

}
