/*
 * Checks under Robolectric that delete permissions, parsed from a permissions JSON map and saved,
 * decide PrmPermissionHandler.isDeletable. The Note entry's isDeletable flag governs the type 1
 * activity, while a deletable Task entry still leaves the type 2 activity undeletable. Clearing
 * the saved permissions resets the fetched flag in PreferenceUtils and denies deletion again.
 */
package com.zalbeno.prm.go.model.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Delete permission: only notes, and only while the fetched permission says so. */
@RunWith(RobolectricTestRunner.class)
public class PrmPermissionHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Parses the JSON with ApiSerializationProvider.serializePermissions and then saves it, so
     * each case tests parsing and storage together.
     */
    private static void save(String json, Context context) {
        PrmPermissionHandler.saveDeletePermissions(ApiSerializationProvider.serializePermissions(json), context);
    }

    @Test
    public void onlyNotesCanBeDeletedAndOnlyWhenPermitted() {
        save("{\"Note\":{\"objectName\":\"Note\",\"isDeletable\":true},\"Task\":{\"objectName\":\"Task\",\"isDeletable\":true}}", app);
        assertTrue(PreferenceUtils.hasPermissionsBeenFetched(app));
        assertTrue(PrmPermissionHandler.isDeletable(PrmActivityUtils.getEmptyCustomActivityByType(1), app));
        // Task is marked deletable in the same JSON, yet the type 2 activity stays undeletable, so
        // a deletable entry alone does not grant deletion.
        assertFalse(PrmPermissionHandler.isDeletable(PrmActivityUtils.getEmptyCustomActivityByType(2), app));

        // Saving again with Note set to false must turn the same type 1 activity back to
        // undeletable.
        save("{\"Note\":{\"objectName\":\"Note\",\"isDeletable\":false}}", app);
        assertFalse(PrmPermissionHandler.isDeletable(PrmActivityUtils.getEmptyCustomActivityByType(1), app));
    }

    @Test
    public void clearingForgetsThePermissions() {
        save("{\"Note\":{\"objectName\":\"Note\",\"isDeletable\":true}}", app);
        PrmPermissionHandler.clearDeletePermissions(app);
        // Clearing must reset the fetched flag as well as the entries.
        assertFalse(PreferenceUtils.hasPermissionsBeenFetched(app));
        assertFalse(PrmPermissionHandler.isDeletable(PrmActivityUtils.getEmptyCustomActivityByType(1), app));
    }
}
