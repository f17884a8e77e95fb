/*
 * Entry screen with no layout. When the user is not marked logged out, resume sends an app-open
 * analytics event and starts ActivityHome in a cleared task, then finishes. When the login page
 * shows, it posts a FinishActivityEvent but ignores that event itself through its no-op handler. A
 * successful login clears the logged-out flag.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.FinishActivityEvent;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.salesforce.androidsdk.bus.SalesForceLoginShowingEvent;
import com.salesforce.androidsdk.bus.SalesForceLoginSuccessEvent;

public class ActivityStart extends BaseActivity {

    /**
     * Set after the first launch, so later resume calls do not start ActivityHome again.
     */
    private boolean mAlreadyLaunched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setView() {

    }

    @Override
    protected void resume() {
        if (!PreferenceUtils.isLoggedOut(this)) {
            AnalyticsHelper.sendAppOpenEvent(this);
            proceed();
        }
    }

    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return 0;
    }

    public void onEventMainThread(SalesForceLoginShowingEvent event) {
        if (event != null) {
            BusProvider.post(new FinishActivityEvent(true));
        }
    }

    public void onEventMainThread(SalesForceLoginSuccessEvent event) {
        if (event != null) {
            PreferenceUtils.setIsLoggedOut(this, false);
        }
    }

    @Override
    public void onEventMainThread(FinishActivityEvent event) {
        // no-op
    }

    private void proceed() {
        if (!mAlreadyLaunched) {
            Intent intent = new Intent(this, ActivityHome.class);
            // CLEAR_TOP with NEW_TASK removes any activities above an existing home instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();

            mAlreadyLaunched = true;
        }
    }


}
