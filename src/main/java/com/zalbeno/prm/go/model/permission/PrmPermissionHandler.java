package com.zalbeno.prm.go.model.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.utils.PreferenceUtils;

import java.util.Map;
import java.util.Set;

/**
 * Keeps one boolean per activity type in default SharedPreferences, under "permission_delete_key_"
 * plus the type name.
 */
public class PrmPermissionHandler {

    public static final String KEY_ISSUE = "Issue";
    public static final String KEY_NOTE = "Note";
    public static final String KEY_TASK = "Task";
    public static final String KEY_CALL = "Call";

    public static final String PREF_KEY_DELETE = "permission_delete_key_";

    /**
     * A null map does nothing: nothing is saved and the fetched flag is unchanged. Keys other than
     * the four known types are stored too, but clearDeletePermissions never removes them. A null
     * value in the map throws NullPointerException.
     */
    public static void saveDeletePermissions(@Nullable Map<String,PrmPermission> permissionMap, @NonNull Context context) {
        if (permissionMap != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            Set<String> keys = permissionMap.keySet();
            PrmPermission permission;
            for (String key : keys) {
                permission = permissionMap.get(key);
                editor.putBoolean(getKey(key), permission.isDeletable());
            }

            // apply() writes to disk in the background, but isDeletable sees the new values at
            // once.
            editor.apply();

            PreferenceUtils.setPermissionsBeenFetched(context, true);

            BaseActivity.logPermission("Permissions saved");
        }
    }

    /**
     * For example, "Task" becomes "permission_delete_key_Task".
     */
    private static String getKey(String type) {
        return PREF_KEY_DELETE + type;
    }

    /**
     * Removes only the four known types, then marks permissions as not fetched.
     */
    public static void clearDeletePermissions(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.remove(getKey(KEY_ISSUE));
        editor.remove(getKey(KEY_TASK));
        editor.remove(getKey(KEY_NOTE));
        editor.remove(getKey(KEY_CALL));

        editor.apply();
        PreferenceUtils.setPermissionsBeenFetched(context, false);

        BaseActivity.logPermission("Permissions removed");
    }

    /**
     * Checks if an activity can be deleted based on the activity type and a boolean flag.
     * That value for the flag indicates if this type of activity can be deleted by user.
     * If activity type is not supported for deleting by the time of the method invocation,
     * the algorithm returns false.
     * @return true if the activity type is marked as deletable
     */
    public static boolean isDeletable(IPrmCustomActivity activity, Context context) {
        // Defaults to false, so unsupported activities, unmapped type codes and never-saved keys
        // all count as not deletable.
        boolean isDeletable = false;
        if (PrmActivityUtils.isActivityDeletable(activity)) {
            // get the proper key
            String key = getKeyByActivityType(activity);
            if (!TextUtils.isEmpty(key)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                isDeletable = sp.getBoolean(getKey(key), false); // value stored for the key
            }
        }
        return isDeletable;
    }

    private static String getKeyByActivityType(IPrmCustomActivity activity) {
        // An empty key means a null activity or an unmapped type code, and isDeletable then
        // returns false.
        String key = "";
        if (activity != null) {
            // activity type codes: 0 call, 1 note, 2 task, 3 issue
            switch (activity.getPrmActivityType()) {
                case 0: {
                    key = KEY_CALL;
                    break;
                }
                case 3: {
                    key = KEY_ISSUE;
                    break;
                }
                case 1: {
                    key = KEY_NOTE;
                    break;
                }
                case 2: {
                    key = KEY_TASK;
                    break;
                }
            }
        }
        return key;
    }

    public static void debugSetValue(String dataVal, boolean canDelete, Context context) {
    }
}
