/*
 * Plain stand-in for the Salesforce Mobile SDK's LoginActivity (a sign-in service; not served by
 * any registry here). No OAuth: a username and password form built in code (the stand-in has no
 * resources). Signing in with a username makes it the signed-in account's user id, with fresh
 * tokens and the instance URL of ClientManager.LoginOptions; the password is not checked.
 */
package com.salesforce.androidsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.bus.SalesForceLoginShowingEvent;
import com.salesforce.androidsdk.bus.SalesForceLoginSuccessEvent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends Activity {

    /** View ids of the form; small values that aapt never gives. */
    public static final int ID_USERNAME = 1;
    public static final int ID_PASSWORD = 2;
    public static final int ID_SIGN_IN = 3;

    private EditText mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mUsername = new EditText(this);
        mUsername.setId(ID_USERNAME);
        mUsername.setHint("Username");
        mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(mUsername);

        EditText password = new EditText(this);
        password.setId(ID_PASSWORD);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);

        Button signIn = new Button(this);
        signIn.setId(ID_SIGN_IN);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);

        setContentView(layout);
        EventBus.getDefault().post(new SalesForceLoginShowingEvent());
    }

    private void signIn() {
        String username = mUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            mUsername.setError("Enter your username");
            return;
        }
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        UserAccountManager accounts = sdk.getUserAccountManager();
        accounts.setCurrentUser(new UserAccount(username, accounts.newOrgId(), sdk.getLoginOptions().getLoginUrl(),
                accounts.newToken(), accounts.newToken()));
        EventBus.getDefault().post(new SalesForceLoginSuccessEvent());

        Intent intent = new Intent(this, sdk.getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
