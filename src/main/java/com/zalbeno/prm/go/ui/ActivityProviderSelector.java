/*
 * Opens a provider picker as its own screen. It passes the optional Territory from the "territory"
 * extra to the FragmentProviderSelector it hosts. It slides in from the bottom, shows a clear icon
 * as its toolbar navigation icon, and reports no drawer position.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Territory;

/**
 * Hosts FragmentProviderSelector for picking providers, optionally within a territory.
 */
public class ActivityProviderSelector extends com.zalbeno.prm.go.ui.BaseActivity {

    public static final int REQUEST_CODE_ADD_MORE = 829;

    /**
     * Creates the intent to show the ActivityProviderSelector.
     * @param context The context launching the activity.
     * @param territory The Territory or null.
     * @return The intent to launch.
     */
    public static Intent getLaunchIntent(Context context, Territory territory) {

        Intent intent = new Intent(context, ActivityProviderSelector.class);
        // The territory may be null. It travels as a Parcelable, matching the getParcelable call
        // in onCreate.
        intent.putExtra("territory", territory);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter transition is applied only on first creation, not when the screen is restored
        // after a rotation.
        if (savedInstanceState == null)
            overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // When the intent has no extras, no fragment is added or reattached.
        if (extras != null) {

            Territory territory = extras.getParcelable("territory");

            // After a recreation, the existing selector fragment is reattached rather than added a
            // second time.
            Fragment frag = findFragmentByTag("FragmentProviderSelector");
            if (frag == null) {
                addFragment(FragmentProviderSelector.newInstance(territory, 32552, -1, true),
                        "FragmentProviderSelector",
                        false,
                        false);
            } else {
                attemptToAttachFragment(frag);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Replaces the toolbar's navigation icon with the clear icon once the base post-creation
        // step has run.
        getToolbar().setNavigationIcon(R.drawable.ic_action_clear);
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
        // Returns -1 rather than a drawer id such as those the list screens report.
        return -1;
    }
}
