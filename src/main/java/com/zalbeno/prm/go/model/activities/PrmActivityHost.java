/*
 * Declares what an object that owns an activity feed must supply. This covers a presenter tag
 * suffix and object type name, owner display details, empty-state text, spinner options, building
 * the activity-list URL, analytics screen views and adding its id to activity JSON. It extends
 * Parcelable so a host can be passed between components, and copyData lets one host take over
 * another's data.
 */
package com.zalbeno.prm.go.model.activities;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface PrmActivityHost extends Parcelable {
    /**
     * @return suffix appended to the presenter tag.
     */
    String getPresenterTagSuffix();

    String getObjectTypeName();
    /**
     * Implementations add their own id to the given activity JSON object in place.
     */
    void appendIdToPrmActivityJson(JsonObject elem);
    boolean hasMultipleOwners();
    String getOwnerName(@NonNull IPrmCustomActivity activity);
    @DrawableRes
    int getOwnerDrawableResourceId(@NonNull IPrmCustomActivity activity);

    @StringRes
    int getEmptyStateStringResId();
    void appendAdditionalInfoToActivityCard(@NonNull FragmentPrmCustomActivityEditor editor, @NonNull ActivityDetailCard card);

    List<PrmActivityFeedSpinnerItem> getPrmActivityOptions(@NonNull Context context);

    /**
     * Returns nothing, so the parameter has to be added to the given builder itself.
     */
    void appendActivityParameter(ZalbenoUrlProvider.Builder builder);
    String constructCustomActivitiesUrl(@NonNull Context context, int page, @Nullable Map<String, String> filters);
    void sendGoogleAnalyticsActivitiesScreenView(@NonNull Context context, int eventType);
    void copyData(@NonNull PrmActivityHost source);
}
