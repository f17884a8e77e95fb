/*
 * Plain stand-in for the Salesforce Mobile SDK's UserAccountManager (a sign-in service; not served
 * by any registry here). Keeps the one signed-in account in the app's SharedPreferences
 * "salesforce_account", its tokens encrypted with the key the app gives through KeyInterface.
 */
package com.salesforce.androidsdk.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserAccountManager {

    public static final String PREFS_NAME = "salesforce_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ORG_ID = "org_id";
    private static final String KEY_INSTANCE_URL = "instance_url";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String ENCRYPTION_KEY_NAME = "account";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static UserAccountManager sInstance;

    private final SecureRandom mRandom = new SecureRandom();

    public static synchronized UserAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserAccountManager();
        }
        return sInstance;
    }

    /**
     * @return the signed-in account, or null when nobody is signed in.
     */
    public synchronized UserAccount getCurrentUser() {
        SharedPreferences prefs = getPrefs();
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            return null;
        }
        return new UserAccount(userId, prefs.getString(KEY_ORG_ID, null), prefs.getString(KEY_INSTANCE_URL, null),
                decrypt(prefs.getString(KEY_AUTH_TOKEN, null)), decrypt(prefs.getString(KEY_REFRESH_TOKEN, null)));
    }

    public synchronized void setCurrentUser(UserAccount account) {
        getPrefs().edit()
                .putString(KEY_USER_ID, account.getUserId())
                .putString(KEY_ORG_ID, account.getOrgId())
                .putString(KEY_INSTANCE_URL, account.getInstanceUrl())
                .putString(KEY_AUTH_TOKEN, encrypt(account.getAuthToken()))
                .putString(KEY_REFRESH_TOKEN, encrypt(account.getRefreshToken()))
                .commit();
    }

    public synchronized void clearCurrentUser() {
        getPrefs().edit().clear().commit();
    }

    public String getStoredOrgId() {
        return getPrefs().getString(KEY_ORG_ID, null);
    }

    /**
     * @return a fresh random token.
     */
    public String newToken() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    /**
     * @return a fresh org id in the SDK's 18 character form.
     */
    public String newOrgId() {
        return ("00D" + UUID.randomUUID().toString().replace("-", "")).substring(0, 18).toUpperCase();
    }

    private SharedPreferences getPrefs() {
        return SalesforceSDKManager.getInstance().getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Not readable with this app's key: the stored token is as good as none.
            return null;
        }
    }

    private SecretKeySpec secretKey() throws GeneralSecurityException {
        String key = SalesforceSDKManager.getInstance().getKey(ENCRYPTION_KEY_NAME);
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), "AES");
    }
}
