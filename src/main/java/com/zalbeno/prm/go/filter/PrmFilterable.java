package com.zalbeno.prm.go.filter;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbeno.prm.go.model.IDataModel;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * An item shown in a filterable list; the filters cast it to Practice or Provider.
 */
public interface PrmFilterable extends IDataModel, Parcelable {

    String getFilterString();

    /**
     * Second line of the default row; FilterUtils hides it when empty.
     */
    String getSubtitleString();

    /**
     * @param apiTag the api tag
     */
    String getApiTag(@Nullable String apiTag);

    /**
     * Returns the options that should show in the FAB on the details page.
     *
     * @param context {@link Context}
     * @return A CharSequence[] of the options
     */
    CharSequence[] getActivityOptions(Context context);

    int getPrmFilterType();

    /**
     * A callback method to hook into so a Provider or Practice can attach activities to the FAB.
     *
     * @param prmActivityHost the host to use to as a callback to attach activities to
     * @param fab             {@link FloatingActionsMenu} to attach activities to
     */
    void attachActivityOptionsToFab(BaseActivity prmActivityHost, FloatingActionsMenu fab);

    /**
     * <p>Allows sending of the default screen name for the global all locations screen for the filterable.</p>
     *
     * @param context    context
     * @param screenName the name of the all locations screen
     */
    void sendAnalyticsAllLocationsScreenName(@NonNull Context context, @NonNull String screenName);

    /**
     * Returns the row view for this item and may reuse convertView, as
     * FilterUtils.createDefaultViewForDisplayList does.
     */
    View createViewForDisplayList(PrmFilterable provider, LayoutInflater inflater,
                                  View convertView, ViewGroup parent);

}
