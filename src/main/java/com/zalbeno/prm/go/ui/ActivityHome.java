/*
 * Home screen that hosts FragmentPrmActivities for a UserPrmActivity and starts a permissions
 * fetch on each creation. It also keeps the alert state that drives the toolbar alert icon. Alert
 * fetches go through PrmAlertsFetchService, and their results or failures return as bus events
 * handled in onEventMainThread. Each result updates mAlerts and invalidates the menu so the icon
 * is redrawn. Reload requests fetch at once while resumed and otherwise set mRefetchAlerts, which
 * onResume acts on. The alerts screen can return new alerts, which are stored and broadcast.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.gson.AlertsApiResponse;
import com.zalbeno.prm.go.api.service.PermissionFetchService;
import com.zalbeno.prm.go.api.service.PrmAlertsFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.FinishActivityEvent;
import com.zalbeno.prm.go.bus.PrmActivityAlteredFromAlertsEvent;
import com.zalbeno.prm.go.bus.ReloadAlertsEvent;
import com.zalbeno.prm.go.model.activities.UserPrmActivity;
import com.zalbeno.prm.go.ui.alerts.ActivityAlerts;
import com.zalbeno.prm.go.ui.prmactivities.FragmentPrmActivities;
import com.zalbeno.prm.go.utils.Utils;
import com.koushikdutta.ion.Ion;
import com.salesforce.androidsdk.bus.SalesForceLoginShowingEvent;
import com.salesforce.androidsdk.bus.SalesForceLoginSuccessEvent;

import timber.log.Timber;

public class ActivityHome extends BaseActivity implements IApiResult {
    public static final String TAG = ActivityHome.class.getSimpleName();
    protected static final String EXTRA_REFETCH_ALERTS = "refetch_alerts";

    private AlertsApiResponse mAlerts;
    private UserPrmActivity mUserPrmActivity;
    private boolean mIsResumed;
    private boolean mRefetchAlerts;
    private boolean mFromLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = "FragmentHome";
        Fragment frag = findFragmentByTag(tag);
        // Created on every onCreate, even when the fragment is reattached. It is the filter for
        // alert fetches and is passed to the alerts screen.
        mUserPrmActivity = UserPrmActivity.create();
        if (frag == null){
            Fragment fragment = FragmentPrmActivities.newInstance(mUserPrmActivity);
            addFragment(fragment, tag, false, false);
        } else {
            attemptToAttachFragment(frag);
        }

        if (savedInstanceState != null) {
            // Restored alerts let resume() skip the network call and only redraw the menu.
            mAlerts = savedInstanceState.getParcelable("alerts");
            // Keeps a reload that was requested while paused from being lost across recreation.
            mRefetchAlerts = savedInstanceState.getBoolean(EXTRA_REFETCH_ALERTS, false);
        }

        // Cancels any in-flight "permissions" call before a new fetch starts, so recreations do
        // not stack requests.
        Utils.cancelApi("permissions");
        Timber.d("Calling permissions from ActivityHome");
        PermissionFetchService.Builder builder = new PermissionFetchService.Builder();
        builder.start(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.drawer_home);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void resume() {
        // Fetches only when nothing is cached; a cached result just refreshes the menu icon.
        fetchAlerts(false);
    }

    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return 9999;
    }

    @Override
    public void onEventMainThread(FinishActivityEvent event) {
        if (event != null && event.shouldForceHomeToFinish()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by the ReloadAlertsEvent handler to choose between fetching now and deferring.
        mIsResumed = true;
        // Acts on reload requests that arrived while the activity was paused.
        if (mRefetchAlerts) {
            fetchAlerts(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prm_detail_alert, menu);
        MenuItem item = menu.findItem(R.id.action_alerts);
        // The icon is on only when alerts exist and hasAlert() is true; a null mAlerts shows it
        // off.
        item.setIcon(mAlerts != null && mAlerts.hasAlert() ? R.drawable.icon_alert_on : R.drawable.icon_alert_off);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alerts:
                // Passes the current filter and alerts so the alerts screen opens with the same
                // data.
                Intent intent = ActivityAlerts.getActivityIntent(this, mUserPrmActivity, mAlerts);
                // REQUEST_CODE_VIEW must match the request code handled in onActivityResult.
                startActivityForResult(intent, ActivityAlerts.REQUEST_CODE_VIEW);
                break;
        }

        // Super still runs after the alerts case, so it also sees this item.
        return super.onOptionsItemSelected(item);
    }

    private void fetchAlerts(boolean forceFetch) {
        // For example, cached alerts with forceFetch false only redraw the icon, while forceFetch
        // true always shows progress and starts a new fetch.
        if (mAlerts != null && !forceFetch) {
            invalidateOptionsMenu();
            return;
        }

        showProgress(true);
        PrmAlertsFetchService.Builder builder = new PrmAlertsFetchService.Builder();

        builder.filter(mUserPrmActivity)
                .callingTag(TAG)
                .start(this);
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        // An error is shown only for this screen's own calls, but progress is hidden on any
        // failure event.
        if (event != null && event.isCaller(TAG)) {
            Utils.showGenericApiError(this);
        }

        showProgress(false);
    }

    public void onEventMainThread(AlertsApiResponse alertsApiResponse) {
        // A null response keeps the previous alerts but still ends the progress state.
        if (alertsApiResponse != null) {
            mAlerts = alertsApiResponse;
        }

        showProgress(false);
        invalidateOptionsMenu();
    }

    public void onEventMainThread(ReloadAlertsEvent event) {
        // Events with an empty calling tag are ignored.
        if (event != null && !TextUtils.isEmpty(event.getCallingTag())) {
            if (mIsResumed) {
                fetchAlerts(true);
            } else {
                mRefetchAlerts = true;
            }
        }
    }

    public void onEventMainThread(SalesForceLoginShowingEvent event) {
        if (event != null) {
            // Cancels all pending Ion requests once the login screen appears.
            Ion.getDefault(this).cancelAll();
        }
    }

    public void onEventMainThread(SalesForceLoginSuccessEvent event) {
        if (event != null) {
            mFromLogin = true;
        }
    }

    //True once a Salesforce login has succeeded while this activity was listening.
    public boolean isFromLogin() {
        return mFromLogin;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAlerts != null) {
            outState.putParcelable("alerts", mAlerts);
        }
        // Always saved, even when false, so a deferred reload survives recreation.
        outState.putBoolean(EXTRA_REFETCH_ALERTS, mRefetchAlerts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Matches the request code used to open ActivityAlerts in onOptionsItemSelected.
            case ActivityAlerts.REQUEST_CODE_VIEW: {
                switch (resultCode) {
                    // Only RESULT_CODE_ALERTS_ALTERED carries alerts back; a cancel is just logged
                    // and other codes are ignored.
                    case ActivityAlerts.RESULT_CODE_ALERTS_ALTERED:
                        handleAlertsResult(intent);
                        break;
                    case Activity.RESULT_CANCELED:
                        Timber.d("");
                        break;
                }
            }
        }
    }

    private void handleAlertsResult(Intent intent) {
        if (intent != null) {
            // Replaces the cached alerts with whatever the alerts screen returned; a missing extra
            // makes mAlerts null, which turns the icon off.
            mAlerts = intent.getParcelableExtra("alerts");

            // Broadcasts that an activity was changed from the alerts screen, so other subscribers
            // can refresh.
            PrmActivityAlteredFromAlertsEvent.post();

            invalidateOptionsMenu();
        }
    }

    /**
     * Has no fields; the event's type alone is what it signals.
     */
    public static class HomeReadyEvent{

    }
}
