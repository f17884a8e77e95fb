package com.zalbeno.prm.go.salesforce;

import android.util.Base64;

import com.zalbeno.prm.go.BuildConfig;
import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys for the Salesforce SDK's local encryption: a SHA-256 digest of the application id and the
 * key's name, so each name gets its own key and each app its own keys.
 */
public class KeyImpl implements SalesforceSDKManager.KeyInterface {

    @Override
    public String getKey (String name) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] key = digest.digest((BuildConfig.APPLICATION_ID + ":" + name).getBytes("UTF-8"));
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
