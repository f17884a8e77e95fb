/*
 * Reads and writes the app's session values (auth token, instance URL, user JSON, organization,
 * logged-out flag and permissions-fetched flag) in the default SharedPreferences. Each accessor
 * opens the same default preferences, so they all share one store. Every write uses apply(), which
 * updates memory at once and writes to disk in the background. Listeners can be registered on that
 * same store to observe changes.
 */
package com.zalbeno.prm.go.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.PrmUser;
import com.google.gson.Gson;

public class PreferenceUtils {
    public static final String TAG = "PreferenceUtils";

    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_INSTANCE_URL = "instance_url";
    public static final String KEY_USER_JSON = "user_json";
    public static final String KEY_ORG_NAME = "org_name";
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_IS_LOGGED_OUT = "is_logged_out";
    public static final String KEY_PERMISSIONS_FETCHED_ONCE = "permissions_fetched";

    /**
     * Returns "" when no token has been saved.
     */
    public static String getAuthToken(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getString(KEY_AUTH_TOKEN, "");
    }

    public static void setAuthToken(Context context, String authToken){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public static String getInstanceUrl(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getString(KEY_INSTANCE_URL, "");
    }

    public static void setInstanceUrl(Context context, String instanceUrl){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putString(KEY_INSTANCE_URL, instanceUrl).apply();
    }

    public static String getUserJson(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getString(KEY_USER_JSON, "");
    }

    /**
     * Serializes the whole user with Gson and stores it through the String overload.
     */
    public static void setUserJson(Context context, PrmUser user){
        Gson gson = new Gson();
        String json = gson.toJson(user);

        setUserJson(context, json);
    }

    public static void setUserJson(Context context, String userJson){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putString(KEY_USER_JSON, userJson).apply();
    }

    /**
     * Both organization fields are written in one editor, so readers see them change together.
     */
    public static void setOrgData(@NonNull Context context, @NonNull PrmUser user){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ORG_ID, user.getOrganizationId());
        editor.putString(KEY_ORG_NAME, user.getOrganizationName());
        editor.apply();
    }

    public static String getOrgName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getString(KEY_ORG_NAME, "");
    }

    public static String getOrgId(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getString(KEY_ORG_ID, "");
    }

    /**
     * Defaults to true, so a fresh install or a store emptied by clear() counts as logged out.
     */
    public static boolean isLoggedOut(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getBoolean(KEY_IS_LOGGED_OUT, true);
    }

    /**
     * Setting true also blanks the organization and the user JSON in the same apply; the auth
     * token and instance URL are left as they are. Setting false only writes the flag.
     */
    public static void setIsLoggedOut(Context context, boolean isLoggedOut){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_LOGGED_OUT, isLoggedOut);

        if(isLoggedOut){
            editor.putString(KEY_ORG_NAME, "");
            editor.putString(KEY_ORG_ID, "");
            editor.putString(KEY_USER_JSON, "");
        }

        editor.apply();
    }

    /**
     * Defaults to false until setPermissionsBeenFetched(context, true) is called.
     */
    public static boolean hasPermissionsBeenFetched(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return sp.getBoolean(KEY_PERMISSIONS_FETCHED_ONCE, false);
    }

    public static void setPermissionsBeenFetched(Context context, boolean permissionsFetched){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putBoolean(KEY_PERMISSIONS_FETCHED_ONCE, permissionsFetched).apply();
    }

    /**
     * Removes every key, including the logged-out flag, which then reads as its default of true.
     */
    public static void clear(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().clear().apply();
    }

    /**
     * SharedPreferences keeps registered listeners weakly, so the caller must hold its own
     * reference for callbacks to keep arriving.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Must be given the same listener instance that was registered.
     */
    public static void unrgisterOnSharedPreferenceChangeListener(Context context,
                                                               SharedPreferences.OnSharedPreferenceChangeListener listener){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
