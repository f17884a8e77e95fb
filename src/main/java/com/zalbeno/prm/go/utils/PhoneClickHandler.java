/*
 * Handles a tap on a phone number from a fragment: it checks that a dialer can take the number,
 * makes sure the CALL_PHONE permission is granted, asks the user to confirm, and then starts the
 * call. The number, the dialer Intent and an optional PrmActivityHost are kept in fields so that
 * the call can go ahead once the permission result arrives. These fields also survive a recreate
 * through saveState and restoreState. The host fragment must forward its permission results to
 * onRequestPermissionsResult, since a grant only triggers the call from there.
 */
package com.zalbeno.prm.go.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.CreateNewActivityEvent;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;

import timber.log.Timber;

/**
 * Helper class for handling phone clicks
 */
public class PhoneClickHandler {
    /**
     * Bundle key for the pending number in saveState and restoreState.
     */
    private static final String EXTRA_PHONE_NUMBER = "extra_phone_click_number";

    /**
     * Request code for the call permission; onRequestPermissionsResult acts only on this code and
     * returns false for any other.
     */
    private static final int PERMISSION_REQUEST_CODE_CALL = 151;
    private static final String CALL_PERMISSION = Manifest.permission.CALL_PHONE;

    private Fragment mFragment;
    /**
     * Taken from the fragment's context in the constructor and used for dialogs, snackbars and
     * permission checks.
     */
    private AppCompatActivity mActivity;

    /**
     * Pending call state, set by onPhoneClicked and read later when the permission grant or the
     * dialog click arrives; a non-null mPrmActivityHost selects the host path.
     */
    private String mPhoneNumber;
    private Intent mPhoneIntent;
    private PrmActivityHost mPrmActivityHost;

    /**
     * The fragment must already be attached to an AppCompatActivity, because its context is cast
     * to one here.
     */
    private PhoneClickHandler(Fragment fragment){
        mFragment = fragment;
        mActivity = (AppCompatActivity) mFragment.getContext();
    }

    public static PhoneClickHandler createWithFragment(Fragment fragment){
        return new PhoneClickHandler(fragment);
    }

    /**
     * Plain call path: it records the analytics event, posts a call-creation event on the bus and
     * then starts the dialer through the fragment.
     */
    private void launchPhoneCallIntent(){
        AnalyticsHelper.sendCallEvent(mActivity);

        BusProvider.post(CreateNewActivityEvent.createCall());

        // Lazily builds the intent from mPhoneNumber if none has been built yet.
        if(mPhoneIntent == null){
            mPhoneIntent = IntentUtils.createPhoneIntent(mPhoneNumber);
        }

        mFragment.startActivity(mPhoneIntent);
    }

    /**
     * Host path: it opens the custom-activity viewer for a new entry linked to the host, and then
     * starts the dialer as well.
     */
    private void launchPhoneCallIntentForPrmActivityHost(PrmActivityHost activityHost){
        AnalyticsHelper.sendCallEvent(mActivity);

        // Type 0 yields the empty custom activity used as the call record here.
        IPrmCustomActivity callAct = PrmActivityUtils.getEmptyCustomActivityByType(0);

        Intent intent = ActivityPrmCustomActivityViewer.getCreateLaunchIntent(mActivity,
                callAct, activityHost, -1);

        // Request code 10 is what the hosting activity receives in onActivityResult when the
        // viewer returns.
        mActivity.startActivityForResult(intent, 10);

        // We also launch the phone Intent
        mActivity.startActivity(mPhoneIntent);
    }

    /**
     * Builds a throwaway intent only to test whether any app can handle it; when none can, it
     * shows a snackbar on the activity's content view and returns false.
     */
    private boolean canLaunchPhoneIntent(@Nullable String phoneNumber){
        Intent phoneIntent = IntentUtils.createPhoneIntent(phoneNumber);
        boolean canLaunchIntent = true;
        if(!Utils.isIntentAvailable(mActivity, phoneIntent)){
            SnackUtils.make(mActivity).text(R.string.provider_fail_no_phone).show();
            canLaunchIntent =  false;
        }
        return canLaunchIntent;
    }

    /**
     * Only non-empty values are written, so restoreState falls back to the empty-string default
     * for a missing number.
     */
    public void saveState(@NonNull Bundle outState){
        if(!TextUtils.isEmpty(mPhoneNumber)){
            outState.putString(EXTRA_PHONE_NUMBER, mPhoneNumber);
        }

        if(mPrmActivityHost != null){
            outState.putParcelable("prm_activity_host", mPrmActivityHost);
        }
    }

    /**
     * A null bundle (a first start) leaves all fields as they are.
     */
    public void restoreState(@Nullable Bundle inState){
        if(inState != null){
            mPhoneNumber = inState.getString(EXTRA_PHONE_NUMBER, "");
            // The intent is rebuilt from the restored number rather than being stored itself.
            mPhoneIntent = IntentUtils.createPhoneIntent(mPhoneNumber);

            mPrmActivityHost = inState.getParcelable("prm_activity_host");
        }
    }

    /**
     * Plain entry point: it records the number and builds the intent, then shows the confirmation
     * dialog only if a dialer exists and the permission is already granted.
     */
    public void onPhoneClicked(@NonNull String phoneNumber){
        mPhoneNumber = phoneNumber;
        // Cleared so that a later permission grant takes the plain path and not a stale host path.
        mPrmActivityHost = null;
        mPhoneIntent = IntentUtils.createPhoneIntent(mPhoneNumber);

        boolean canLaunchIntent = canLaunchPhoneIntent(mPhoneNumber);
        // When the permission is missing, shouldShowPermissionDialog has already shown the
        // rationale or the request, so no confirmation dialog is shown here.
        if(canLaunchIntent && !shouldShowPermissionDialog()){
            // Show the user a dialog before calling them...
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.provider_call_dialog_title)
                    .setMessage(mActivity.getString(R.string.provider_call_dialog_message, phoneNumber))
                    .setNegativeButton(R.string.action_cancel, null)
                    .setPositiveButton(R.string.action_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchPhoneCallIntent();
                        }
                    })
                    .show();
        }
    }

    /**
     * Same flow as the plain overload, but it keeps activityHost so that both the confirmed call
     * and a later grant go through the host path.
     */
    public void onPhoneClicked(@NonNull String phoneNumber, @NonNull final PrmActivityHost activityHost){
        mPhoneIntent = IntentUtils.createPhoneIntent(phoneNumber);
        mPhoneNumber = phoneNumber;
        mPrmActivityHost = activityHost;

        boolean canLaunchIntent = canLaunchPhoneIntent(mPhoneNumber);
        if(canLaunchIntent && !shouldShowPermissionDialog()){
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.provider_call_dialog_title)
                    .setMessage(mActivity.getString(R.string.provider_call_dialog_message, phoneNumber))
                    .setNegativeButton(R.string.action_cancel, null)
                    .setPositiveButton(R.string.action_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchPhoneCallIntentForPrmActivityHost(mPrmActivityHost);
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true when the result belonged to the call request. On a grant the call starts at
     * once, without the confirmation dialog. On a denial it shows the settings dialog.
     */
    public boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        boolean didHandle = false;

        switch(requestCode){
            case PERMISSION_REQUEST_CODE_CALL:
                // An interrupted request delivers empty results, which counts as denied
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // We were granted permission
                    if(mPrmActivityHost != null){
                        launchPhoneCallIntentForPrmActivityHost(mPrmActivityHost);
                        // The host is consumed after one use, so a later grant will not reopen the
                        // viewer for it.
                        mPrmActivityHost = null;
                    }else{
                        launchPhoneCallIntent();
                    }
                }else{
                    // Denied permission
                    displayErrorDialog();
                    // The host is also dropped on a denial; the next click must supply it again.
                    mPrmActivityHost = null;
                }
                didHandle = true;
                break;
        }

        return didHandle;
    }

    /**
     * Should we show the permission dialog first?
     * @return - True if the call permission is not granted yet (a rationale or the permission request is shown), false otherwise
     */
    private boolean shouldShowPermissionDialog(){
        // True whenever the permission is not yet granted. In that case the method also shows
        // something, either the rationale dialog or the system request, before returning.
        boolean shouldShowRequestDialog = ContextCompat
                .checkSelfPermission(mActivity, CALL_PERMISSION) != PackageManager.PERMISSION_GRANTED;

        if(shouldShowRequestDialog){
            // We should display the dialog.
            boolean shouldShowRationale = shouldShowRationale();
            // Without a rationale the system request goes out at once; with one, the request waits
            // for the rationale dialog's grant button.
            if(!shouldShowRationale){
                requestPermission();
            }
        }

        return shouldShowRequestDialog;
    }

    /**
     * Prefers the fragment so that the result comes back to the fragment's callback; the activity
     * is only used when there is no fragment.
     */
    private void requestPermission(){
        if(mFragment != null) {
            mFragment.requestPermissions(new String[]{CALL_PERMISSION}, PERMISSION_REQUEST_CODE_CALL);
        }else if(mActivity != null){
            mActivity.requestPermissions(new String[]{CALL_PERMISSION}, PERMISSION_REQUEST_CODE_CALL);
        }
    }

    /**
     * Checks the fragment first and then the activity, shows the rationale dialog when either one
     * asks for it, and reports whether it was shown.
     */
    private boolean shouldShowRationale(){
        if(mFragment != null && mFragment.shouldShowRequestPermissionRationale(CALL_PERMISSION)){
            // Show rationale dialog.
            showRationaleDialog();
            return true;
        }else if(mActivity != null && mActivity.shouldShowRequestPermissionRationale(CALL_PERMISSION)){
            showRationaleDialog();
            return true;
        }
        return false;
    }

    /**
     * Its grant button starts the system permission request; cancel just closes the dialog and
     * drops the call.
     */
    private void showRationaleDialog(){
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.phone_permission_rationale_title)
                .setMessage(R.string.phone_permission_rationale_message)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.phone_permission_rationale_action_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission();
                    }
                })
                .show();
    }

    /**
     * Shown after a denial; the positive button sends the user to the settings screens where the
     * permission can be turned on.
     */
    private void displayErrorDialog(){
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.phone_permission_error_title)
                .setMessage(R.string.phone_permission_rationale_message)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.phone_permission_error_action_go_to_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // A "package:" URI opens the details page of this app itself.
                                    intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e){
                                    // Try to intent the user to the settings manually...
                                    Timber.e(e, "Error taking user to App Settings " +
                                            "Defaulting to manage app screen.");
                                    // Fallback when no app details screen exists: the general list
                                    // of installed apps.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                }
                            }
                        })
                .show();
    }

    /**
     * Starts the intent from the fragment when there is one, otherwise from the activity.
     */
    private void startActivity(Intent intent){
        if(mFragment != null){
            mFragment.startActivity(intent);
        }else if(mActivity != null){
            mActivity.startActivity(intent);
        }
    }
}
