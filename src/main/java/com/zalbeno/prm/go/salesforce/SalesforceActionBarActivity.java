package com.zalbeno.prm.go.salesforce;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;

/**
 * AppCompat base for screens that need the signed-in Salesforce account. Every resume asks the SDK
 * for the account: with none the SDK's login screen opens (this screen stays below it), with one
 * its RestClient is handed to {@link #onResume(RestClient)}.
 */
public abstract class SalesforceActionBarActivity extends AppCompatActivity {

    /**
     * Called from onResume with the signed-in account's client.
     */
    public abstract void onResume (RestClient client);

    @Override
    protected void onResume () {
        super.onResume();
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        ClientManager clientManager = new ClientManager(this, sdk.getAccountType(), sdk.getLoginOptions(),
                sdk.shouldLogoutWhenTokenRevoked());
        RestClient client = clientManager.peekRestClient();
        if (client == null) {
            startActivity(new Intent(this, sdk.getLoginActivityClass()));
        } else {
            onResume(client);
        }
    }
}
