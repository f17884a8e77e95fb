/*
 * Lists practices by hosting a FragmentProvidersFilter built with a practice filter, and opens
 * ActivityPracticeDetail when a practice is clicked. The drawer id passed in the launch intent
 * sets both the drawer position this screen reports and its title.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.clickevents.PracticeClickEvent;
import com.zalbeno.prm.go.filter.PrmPracticeFilter;

public class ActivityPractices extends com.zalbeno.prm.go.ui.BaseActivity {
    private int mDrawerId;

    public static Intent getLaunchIntent(Context activity, int drawerId) {
        Intent intent = new Intent(activity, ActivityPractices.class);
        intent.putExtra("drawer", drawerId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that mDrawerId is already set if the base creation calls
        // setDrawerPosition. It falls back to 0 when the extra is missing.
        mDrawerId = getIntent().getIntExtra("drawer", 0);
        super.onCreate(savedInstanceState);

        // After a recreation, the fragment is found by its tag and reattached rather than added a
        // second time.
        Fragment frag = findFragmentByTag("FragmentPractices");
        if (frag == null) {
            addFragment(FragmentProvidersFilter.newInstance(PrmPracticeFilter.newInstance()),
                    "FragmentPractices",
                    false,
                    false);
        } else {
            attemptToAttachFragment(frag);
        }

        setTitleByDrawerId();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_issues);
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
        return mDrawerId;
    }

    public void onEventMainThread(PracticeClickEvent event) {
        // Clicks that arrive while the screen is paused are dropped, as are events that carry no
        // practice.
        if (!mPaused)
            if (event != null && event.getPractice() != null)
                ActivityPracticeDetail.startActivity(this, event.getPractice());
    }

    private void setTitleByDrawerId() {
        // An id with no case here, such as the default 0, leaves the title unchanged.
        switch (mDrawerId) {
            case 9991:
                setTitle(R.string.drawer_feed);
                break;
            case 9993:
                setTitle(R.string.drawer_tasks);
                break;
            case 9994:
                setTitle(R.string.drawer_territories);
                break;
            case 9995:
                setTitle(R.string.drawer_practices);
                break;
        }
    }
}
