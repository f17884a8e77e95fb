/*
 * Plain stand-in for the Salesforce Mobile SDK's SalesforceSDKManager (a sign-in service; the SDK
 * in the API this app uses is not served by any registry here). No OAuth: the account is kept
 * locally by UserAccountManager and signed in through the stand-in LoginActivity.
 */
package com.salesforce.androidsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.rest.ClientManager;

public class SalesforceSDKManager {

    /**
     * Gives the SDK the keys for its local encryption.
     */
    public interface KeyInterface {
        String getKey(String name);
    }

    private static SalesforceSDKManager sInstance;

    private final Context mContext;
    private final KeyInterface mKeyImpl;
    private final Class<? extends Activity> mMainActivity;
    private final Class<? extends Activity> mLoginActivity;

    private SalesforceSDKManager(Context context, KeyInterface keyImpl, Class<? extends Activity> mainActivity,
                                 Class<? extends Activity> loginActivity) {
        mContext = context.getApplicationContext();
        mKeyImpl = keyImpl;
        mMainActivity = mainActivity;
        mLoginActivity = loginActivity;
    }

    public static void initNative(Context context, KeyInterface keyImpl, Class<? extends Activity> mainActivity,
                                  Class<? extends Activity> loginActivity) {
        sInstance = new SalesforceSDKManager(context, keyImpl, mainActivity, loginActivity);
    }

    public static SalesforceSDKManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SalesforceSDKManager.initNative was not called");
        }
        return sInstance;
    }

    public Context getAppContext() {
        return mContext;
    }

    public String getKey(String name) {
        return mKeyImpl.getKey(name);
    }

    public Class<? extends Activity> getMainActivityClass() {
        return mMainActivity;
    }

    public Class<? extends Activity> getLoginActivityClass() {
        return mLoginActivity;
    }

    public String getAccountType() {
        return mContext.getPackageName();
    }

    public ClientManager.LoginOptions getLoginOptions() {
        return new ClientManager.LoginOptions();
    }

    public boolean shouldLogoutWhenTokenRevoked() {
        return true;
    }

    public UserAccountManager getUserAccountManager() {
        return UserAccountManager.getInstance();
    }

    /**
     * Forgets the signed-in account, finishes the given activity and, if asked, shows the login
     * screen in a fresh task.
     */
    public void logout(Activity frontActivity, boolean showLoginPage) {
        getUserAccountManager().clearCurrentUser();
        if (frontActivity != null) {
            frontActivity.finish();
        }
        if (showLoginPage) {
            Intent intent = new Intent(mContext, mLoginActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }
}
