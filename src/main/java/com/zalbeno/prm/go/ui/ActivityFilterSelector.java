/*
 * Single-filter selection screen that slides in from the bottom. It hosts FragmentFilterSelector
 * and passes it the filter and filter provider from the launch intent. The toolbar shows a clear
 * icon and a fixed specialty title.
 */
package com.zalbeno.prm.go.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;

public class ActivityFilterSelector extends BaseActivity {

    /**
     * Same value as ActivityFilter.REQUEST_CODE_GET_IDS.
     */
    public static final int REQUEST_CODE_GET_IDS = 1325;

    public static Intent getLaunchIntent(Context context, @NonNull PrmFilter filter,
                                         @NonNull FilterProvider filterProvider) {
        Intent intent = new Intent(context, ActivityFilterSelector.class);
        intent.putExtra("filter_provider", filterProvider);
        intent.putExtra("filter", filter);
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Runs before super.onCreate and only on first creation, so a rebuild from saved state
            // does not replay the slide-in.
            overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
        }

        super.onCreate(savedInstanceState);

        // Using the fragment's own TAG keeps this lookup and the add below on the same key.
        String tag = FragmentFilterSelector.TAG;
        Fragment frag = findFragmentByTag(tag);
        if (frag == null){
            // The intent extras, holding "filter_provider" and "filter", are passed to the
            // fragment unchanged.
            Fragment fragment = FragmentFilterSelector.newInstance(getIntent().getExtras());
            addFragment(fragment, tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Unlike ActivityFilter, showHomeAsUp is not called first; only the navigation icon is
        // replaced.
        mToolbar.setNavigationIcon(R.drawable.ic_action_clear);

        // The title is fixed to the specialty string whatever filter was passed in.
        setTitle(R.string.specialty_title);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_provider_specialty_filter);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return -1;
    }
}
