/*
 * Exercises the session from sign-in to logout. Each test starts with AppTest's signIn and drives
 * the UI through host. Checks are made on the top activity, the size of the activity stack and the
 * current user kept by UserAccountManager. Two tests revoke the token on the server and then
 * trigger a reload by changing the activities spinner. This shows whether the next request
 * recovers with a new token or ends on the login screen.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.ui.LoginActivity;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityFeedback;
import com.zalbeno.prm.go.ui.ActivityHome;
import com.zalbeno.prm.go.ui.ActivityProvidersMain;
import com.zalbeno.prm.go.ui.ActivityTerritoriesMain;
import com.zalbeno.prm.go.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, session, drawer, logout. */
public class SessionTest extends AppTest {

    @Test
    public void signingInLandsOnHomeWithMyIssues() {
        Activity home = signIn();
        assertTrue(home instanceof ActivityHome);
        assertEquals("Home", home.getTitle().toString());
        RecyclerView list = view(R.id.tasks_list);
        // The signed-in user has 4 issues on Home.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Claim denied twice"));
        // the signed-in user's record gives the organisation that analytics events are filed under
        assertEquals("Lakeside Health System", PreferenceUtils.getOrgName(home));
    }

    @Test
    public void aRevokedTokenIsRefreshedSilentlyAndTheListStillLoads() {
        signIn();
        String token = UserAccountManager.getInstance().getCurrentUser().getAuthToken();
        // Once the token is revoked, the reload set off by the spinner's second entry has to
        // obtain a new token. The new row and the changed token at 388 show the list loaded after
        // a silent refresh.
        server.revokeToken(token);
        this.<Spinner>view(R.id.activities_spinner).setSelection(1);
        host.settle();
        assertTrue(top() instanceof ActivityHome);
        assertTrue(texts().contains("Follow up on MRI access"));
        assertNotEquals(token, UserAccountManager.getInstance().getCurrentUser().getAuthToken());
    }

    @Test
    public void aTokenThatCannotBeRefreshedSignsOut() {
        signIn();
        server.revokeToken(UserAccountManager.getInstance().getCurrentUser().getAuthToken());
        // With the current user cleared as well, the token cannot be refreshed, so the reload ends
        // on the login screen.
        UserAccountManager.getInstance().clearCurrentUser();
        this.<Spinner>view(R.id.activities_spinner).setSelection(1);
        host.settle();
        assertTrue(top() instanceof LoginActivity);
        // Only the login screen remains; Home was finished along the way.
        assertEquals(1, host.activities().size());
    }

    @Test
    public void deletePermissionsAreLoadedAfterSignIn() {
        signIn();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(top());
        // Notes may be deleted, tasks and issues may not. Each default is the opposite of the
        // expected value, so a key that was never written fails the check.
        assertTrue(prefs.getBoolean("permission_delete_key_Note", false));
        assertFalse(prefs.getBoolean("permission_delete_key_Task", true));
        assertFalse(prefs.getBoolean("permission_delete_key_Issue", true));
    }

    @Test
    public void theDrawerOpensProvidersTerritoriesAndFeedback() {
        signIn();
        drawer(R.string.drawer_physician);
        assertTrue(top() instanceof ActivityProvidersMain);
        // Opening Territories from Providers finishes Providers, so the stack stays at 2.
        drawer(R.string.drawer_territories);
        assertTrue(top() instanceof ActivityTerritoriesMain);
        assertEquals(2, host.activities().size()); // Home stays below; Providers finished
        drawer(R.string.drawer_feedback);
        assertTrue(top() instanceof ActivityFeedback);
        // Feedback, unlike Territories, is pushed above the screen that opened it, making 3.
        assertEquals(3, host.activities().size());
    }

    @Test
    public void loggingOutFromTheDrawerShowsTheLoginAgain() {
        signIn();
        drawer(R.string.drawer_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the logout dialog signs out.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top() instanceof LoginActivity);
        assertEquals(1, host.activities().size());
        // After logout, no current user is left.
        assertNull(UserAccountManager.getInstance().getCurrentUser());
    }
}
