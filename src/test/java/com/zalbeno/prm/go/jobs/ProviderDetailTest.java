/*
 * Tests a provider's detail screen and the screens and outside apps it opens, through helpers of
 * ProviderScreens such as openProvider, assertShows, installAppFor and rows. The tests cover the
 * four tabs, dialling with and without the call permission, the email chooser, maps, and the
 * locations, specialties and preference lists. They also cover the provider's activities and
 * selection, alerts, and scores. Intents sent out of the app are read from host.external, so index
 * 0 is the first one sent and the last index is the latest.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.Host;
import com.zalbeno.prm.go.list.PrmCustomActivityAdapter;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.ActivityCollectionDetails;
import com.zalbeno.prm.go.ui.ActivityCommunicationPreferences;
import com.zalbeno.prm.go.ui.ActivityLocationList;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.ui.alerts.ActivityAlerts;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.ui.score.ActivityProviderScore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A provider's detail screen (Dr. Ann Lee of the seed) and what it opens. */
public class ProviderDetailTest extends ProviderScreens {

    /**
     * Shown with a newline between the street and city lines; the maps test tapping it expects
     * this text encoded into the geo query.
     */
    private static final String ADDRESS = "1210 Lakeshore Blvd Suite 300\nAustin, TX 78701";

    @Test
    public void detailShowsTheFetchedProviderInFourTabs() {
        openProvider("Lee");
        assertTrue(top() instanceof ActivityProviderDetail);
        assertEquals("Ann Lee", ((TextView) view(R.id.prm_detail_name)).getText().toString());
        TabLayout tabs = view(R.id.prm_detail_tabs);
        assertEquals(4, tabs.getTabCount());
        // Each expected text must appear on the screen.
        assertShows(texts(), "Details", "Activities", "Scores", "Territories",
                "alee@lakesidehealth.org", "5125550201", "Lakeside Heart Institute", ADDRESS, "All locations",
                "Lakeside Health System", "Interventional Cardiology (Internal Medicine)", "All specialties",
                "Heart Failure", "Other areas of expertise", "Communication preferences");
    }

    @Test
    public void callingAProviderDialsOnceConfirmedAndOpensTheCallLog() throws Exception {
        // Granting CALL_PHONE up front means the tap goes straight to the confirm dialog, with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        installAppFor(Intent.ACTION_CALL, "tel");
        openProvider("Lee");
        tap("5125550201");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has its own window, so its texts are read from that window's decor view.
        assertShows(Host.texts(dialog.getWindow().getDecorView()), "Call 5125550201?");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent call = host.external.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5125550201", call.getDataString());
        // After dialling, a new activity viewer titled Call opens, so the call can be logged.
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
        assertEquals("Call", top().getTitle().toString());
    }

    @Test
    public void aDeniedCallPermissionOffersTheAppSettings() throws Exception {
        // No grant here, so tapping the number must request CALL_PHONE first.
        installAppFor(Intent.ACTION_CALL, "tel");
        openProvider("Lee");
        tap("5125550201");
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        // The test answers the request itself, reusing the activity's request code and reporting
        // the permission as denied.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertShows(Host.texts(dialog.getWindow().getDecorView()), "Calling needs the phone permission. You can allow it in Settings.");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The latest external intent opens this app's settings page, identified by its package
        // URI.
        Intent settings = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalbeno.prm.go", settings.getDataString());
        // Going to settings leaves the provider's screen on top.
        assertTrue(top() instanceof ActivityProviderDetail);
    }

    @Test
    public void emailingAProviderOffersTheMailAppsWithTheAddress() {
        openProvider("Lee");
        tap("alee@lakesidehealth.org");
        Intent chooser = host.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in a chooser; the inner ACTION_SEND intent is carried in
        // EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList("alee@lakesidehealth.org"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void tappingTheAddressOpensItInMaps() throws Exception {
        installAppFor(Intent.ACTION_VIEW, "geo");
        openProvider("Lee");
        tap(ADDRESS);
        Intent maps = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Uri.encode escapes the whole address, newline included, inside the geo query.
        assertEquals("geo:0,0?q=" + Uri.encode(ADDRESS), maps.getDataString());
    }

    @Test
    public void withoutAMapsAppTheAddressTapSaysSo() {
        // No app is installed for geo intents here, so nothing is sent and a message is shown
        // instead.
        openProvider("Lee");
        tap(ADDRESS);
        assertTrue(host.external.isEmpty());
        assertShows(texts(), "No maps app can show this address.");
    }

    @Test
    public void allLocationsListThePrimaryOneFirst() {
        openProvider("Lee");
        tap("All locations");
        assertTrue(top() instanceof ActivityLocationList);
        // rows joins each row's texts with " | "; in this list the address is one line joined by
        // commas, and the primary location comes first.
        assertEquals(Arrays.asList(
                "Primary location | Lakeside Heart Institute | Address | 1210 Lakeshore Blvd Suite 300, Austin, TX 78701 | Phone | 5125550201 | Staff",
                "Location | Lakeside Heart Institute | Address | 400 University Blvd, Round Rock, TX 78665 | Phone | 5125550202 | Staff"),
                rows((ListView) view(R.id.locations_list)));
    }

    @Test
    public void allSpecialtiesAndAreasOfExpertiseAreListed() {
        openProvider("Lee");
        tap("All specialties");
        assertTrue(top() instanceof ActivityCollectionDetails);
        assertEquals(Arrays.asList("Specialties", "Primary specialty", "Interventional Cardiology (Internal Medicine)",
                "Other specialties", "Cardiology (Internal Medicine)"), texts());
        host.back();
        tap("Other areas of expertise");
        assertEquals(Arrays.asList("Areas of expertise", "Primary area of expertise", "Heart Failure",
                "Other areas of expertise", "Electrophysiology"), texts());
    }

    @Test
    public void communicationPreferencesShowYesOrNo() {
        openProvider("Lee");
        tap("Communication preferences");
        assertTrue(top() instanceof ActivityCommunicationPreferences);
        List<String> texts = texts();
        assertEquals(Arrays.asList("Do not call", "No", "Email opt-out", "No", "Fax opt-out", "Yes"),
                texts.subList(texts.indexOf("Do not call"), texts.size()));
    }

    @Test
    public void theActivitiesTabListsTheProvidersActivitiesOfEachType() {
        openProvider("Lee");
        selectTab(1);
        RecyclerView list = view(R.id.tasks_list);
        // The activities tab starts with one issue for this provider.
        assertEquals(1, list.getAdapter().getItemCount());
        assertShows(rowTexts(list, 0), "Long wait for echo");

        Spinner types = view(R.id.activities_spinner);
        types.setSelection(3);
        host.settle();
        // Spinner position 3 lists the provider's two calls.
        assertEquals(2, list.getAdapter().getItemCount());
        assertShows(rowTexts(list, 0), "Sam Rep", "Discussed the new structural heart program; wants the referral packet.");
        assertShows(rowTexts(list, 1), "Jordan Price");
    }

    @Test
    public void selectingATaskBelowAnotherRepsTaskSelectsThatTask() {
        // Both tasks are linked to provider pr001, and tk005 is handed to another owner, so the
        // provider's task list mixes the user's tasks with one belonging to another rep.
        JsonObject mine = server.store().record("activities", "tk004"), others = server.store().record("activities", "tk005");
        mine.getAsJsonObject("fields").addProperty("ProviderId", "pr001");
        others.getAsJsonObject("fields").addProperty("ProviderId", "pr001");
        others.addProperty("owner", "u02");
        openProvider("Lee");
        selectTab(1);
        this.<Spinner>view(R.id.activities_spinner).setSelection(1);
        host.settle();
        RecyclerView list = view(R.id.tasks_list); // tk004, tk005 (read-only), tk001
        // Selection starts with row 0, then the click on row 1 follows; the expected selection is
        // tk004 and tk001, leaving out the other rep's tk005.
        longPress(list, 0);
        clickRow(list, 1);
        List<String> selected = new ArrayList<>();
        // The selection is read from the app's adapter, not from the screen.
        for (IPrmCustomActivity activity : ((PrmCustomActivityAdapter) list.getAdapter()).getSelectedItems()) {
            selected.add(activity.getId());
        }
        assertEquals(Arrays.asList("tk004", "tk001"), selected);
    }

    @Test
    public void theAlertsActionShowsTheProvidersAlerts() {
        openProvider("Lee");
        menu(R.id.action_alerts);
        assertTrue(top() instanceof ActivityAlerts);
        assertShows(texts(), "High priority issues", "Long wait for echo", "Overdue tasks", "Send referral packet");
    }

    @Test
    public void theScoresTabListsScoresAndARowOpensItsDetail() {
        openProvider("Lee");
        selectTab(2);
        RecyclerView scores = view(R.id.provider_score_recycler_view);
        // Four scores; each row shows a name and its code.
        assertEquals(4, scores.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Cardiology", "HL"), rowTexts(scores, 0));
        assertEquals(Arrays.asList("Imaging", "HM"), rowTexts(scores, 2));

        clickRow(scores, 2);
        assertTrue(top() instanceof ActivityProviderScore);
        assertShows(texts(), "Imaging", "Ann Lee", "HM");
        host.back();
        selectTab(0);
        // Going back from a score and switching to the details tab must still show that tab's
        // content.
        assertShows(texts(), "All locations");
    }

    /** Swipes to a tab (a tab tap scrolls smoothly, which never ends without frames). */
    private void selectTab(int position) {
        ((ViewPager) view(R.id.prm_detail_pager)).setCurrentItem(position, false);
        // Settling lets the chosen page lay out before the test reads its views.
        host.settle();
    }
}
