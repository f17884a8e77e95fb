/*
 * Hosts the alerts list screen. The caller passes an alerts host and an already fetched alerts
 * response as intent extras, and onCreate hands those same extras to FragmentAlerts as its
 * arguments. The fragment reports changes by posting AlertsAlteredEvent, and onEventMainThread
 * keeps the latest flag and response from it. When the user leaves through back or the home
 * button, a recorded change becomes RESULT_CODE_ALERTS_ALTERED, with the new response attached
 * when one is known.
 */
package com.zalbeno.prm.go.ui.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.gson.AlertsApiResponse;
import com.zalbeno.prm.go.model.AlertsHost;
import com.zalbeno.prm.go.ui.BaseActivity;

/**
 * Activity for viewing a list of Alerts that are tied to a PrmFilter object
 * <p/>
 * This activity uses {@link FragmentAlerts} to display the fragment
 */
public class ActivityAlerts extends BaseActivity {
    public static final int REQUEST_CODE_VIEW = 151;
    public static final int RESULT_CODE_ALERTS_ALTERED = 110581;

    private AlertsApiResponse mAlerts;
    private boolean mAlertsAltered = false;

    /**
     * Uses plain startActivity, so no result reaches the caller; a caller that wants
     * RESULT_CODE_ALERTS_ALTERED has to start the intent from getActivityIntent for a result.
     */
    public static void startActivity(@NonNull BaseActivity activity, @NonNull AlertsHost prmObject, @NonNull AlertsApiResponse alerts) {
        activity.startActivity(getActivityIntent(activity, prmObject, alerts));
    }

    /**
     * The extra keys 'alerts_host' and 'alerts' are the keys FragmentAlerts reads from its
     * arguments, because onCreate passes the intent extras through unchanged. The caller's drawer
     * position is carried along as well.
     */
    public static Intent getActivityIntent(@NonNull BaseActivity activity, @NonNull AlertsHost prmObject, @NonNull AlertsApiResponse alerts) {
        Intent intent = new Intent(activity, ActivityAlerts.class);
        intent.putExtra("alerts_host", prmObject);
        intent.putExtra("alerts", alerts);
        BaseActivity.attachDrawerPositionToIntent(intent, activity.getCurrentDrawerPosition());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();

        // After a configuration change the fragment manager may already hold the fragment under
        // its tag. A new instance is added only when none is found; otherwise the existing one is
        // reattached and keeps its saved state.
        Fragment frag = findFragmentByTag(FragmentAlerts.TAG);
        if (frag == null) {
            addFragment(FragmentAlerts.newInstance(args), FragmentAlerts.TAG, false, false);
        } else {
            attemptToAttachFragment(frag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeAsUp();
        setTitle(R.string.action_alerts);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_issues);
    }

    /**
     * Left empty because the fragment starts its own fetch in its onResume.
     */
    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        finishWithData();
        return true;
    }

    @Override
    public void onBackPressed() {
        // If the last event carried no response, the caller gets a refresh_alerts flag instead and
        // must fetch again. This happens when a viewer result was reported before the refetch
        // finished.
        if (mAlertsAltered) {
            Intent data = new Intent();

            if (mAlerts != null) {
                data.putExtra("alerts", mAlerts);
            } else {
                data.putExtra("refresh_alerts", true);
            }
            setResult(RESULT_CODE_ALERTS_ALTERED, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithData() {
        // Unlike back, no refresh_alerts flag is added when mAlerts is null; the result code alone
        // signals the change.
        if (mAlertsAltered) {
            Intent data = new Intent();

            if (mAlerts != null) {
                data.putExtra("alerts", mAlerts);
            }
            setResult(RESULT_CODE_ALERTS_ALTERED, data);
        }
        finish();
    }

    @Override
    protected int setDrawerPosition() {
        return 9997;
    }


    /**
     * Bus event for keeping track of alerts that where altered in the --> {@link FragmentAlerts}
     */
    public static class AlertsAlteredEvent {
        /**
         * Null alerts means the list changed but no fresh response exists yet.
         */
        private AlertsApiResponse alerts;
        private boolean altered;

        public AlertsAlteredEvent(AlertsApiResponse alerts, boolean altered) {
            this.alerts = alerts;
            this.altered = altered;
        }
    }

    /**
     * Each event overwrites both fields, so a later event with altered false clears the flag.
     */
    public void onEventMainThread(AlertsAlteredEvent event) {
        if (event == null) {
            return;
        }
        mAlertsAltered = event.altered;
        mAlerts = event.alerts;
    }
}
