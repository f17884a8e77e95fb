/*
 * Hosts FragmentFeedback, which takes no arguments. The fragment is reattached by tag on
 * recreation, and Up finishes the screen.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;

public class ActivityFeedback extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = "FragmentFeedback";
        Fragment frag = findFragmentByTag(tag);
        if (frag == null){
            // Unlike the detail screens, this uses the four-argument addFragment and passes no
            // intent extras.
            addFragment(FragmentFeedback.newInstance(), tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeAsUp();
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
        finish();
        return true;
    }

    @Override
    protected int setDrawerPosition() {
        // Uses 9989, which differs from the 9998 returned by the detail screens.
        return 9989;
    }
}
