/*
 * ActivityFilter variant for PRM activity filters. It builds its own launch intent, with optional
 * item lists, an activity type and a title id, and hosts FragmentActivityFilterList. Animation,
 * title handling and toolbar setup come from ActivityFilter.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;

import java.util.ArrayList;

public class ActivityFilterPrmActivity extends ActivityFilter {
    public static Intent getLaunchIntent(Context context, @Nullable ArrayList<FilterProvider> allFilterItems,
                                         @Nullable ArrayList<FilterProvider> defaultFilterProviders,
                                         int prmActivityType,
                                         int titleId) {

        Intent intent = new Intent(context, ActivityFilterPrmActivity.class);

        // A null list leaves the key absent rather than storing null, so the fragment sees a
        // missing extra.
        if (allFilterItems != null) {
            intent.putExtra("filter_type", allFilterItems);
        }

        if (defaultFilterProviders != null) {
            intent.putExtra("filter_providers_extra", defaultFilterProviders);
        }

        intent.putExtra("prm_activity_type", prmActivityType);
        // Read back by ActivityFilter.onCreate; the title is applied only when this value is above
        // 0.
        intent.putExtra(ActivityFilter.EXTRA_TITLE_ID, titleId);
        return intent;
    }

    @Override
    protected void displayFragment(Bundle bundle) {
        // Same tag as the parent, so a fragment rebuilt on recreation is found and reattached.
        String tag = "FragmentFilterList";
        Fragment frag = findFragmentByTag(tag);

        if (frag == null) {
            addFragment(FragmentActivityFilterList.newInstance(bundle), tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }
}
