/*
 * Drives an activity's detail screen through the AppTest helpers. Each test signs in, opens a row
 * from a list of activities, then checks the fields shown, the toolbar actions, or what the
 * server's store holds afterwards. openFirst picks a type on Home's spinner, taps the first row
 * and asserts the viewer is on top, so the tests can rely on that screen. Close and delete are
 * confirmed through the dialog's positive button, and Home is then expected back on top without
 * the row.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.ui.ActivityHome;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An activity's detail screen; read-only activities. */
public class ActivityViewerTest extends AppTest {

    /** Opens the first row of Home's list of a type (spinner position: issues, tasks, notes, calls). */
    private void openFirst(int spinnerPosition) {
        signIn();
        ((Spinner) view(R.id.activities_spinner)).setSelection(spinnerPosition);
        // Settling lets the list for the newly chosen type load before row 0 is clicked, so the
        // click lands on that type's first row.
        host.settle();
        clickRow((RecyclerView) view(R.id.tasks_list), 0);
        // Fails here, not in a later lookup, if the tap opened some other screen.
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
    }

    private Menu toolbarMenu() {
        return ((Toolbar) view(R.id.toolbar)).getMenu();
    }

    @Test
    public void viewingAnActivityShowsItsFieldsFromTheServer() {
        signIn();
        // The description is changed in the store after sign-in but before the row is opened, so
        // seeing the new text proves the detail screen reads the record when it opens.
        server.store().record("activities", "is003").getAsJsonObject("fields").addProperty("Description", "Third claim denied today.");
        // The spinner is not touched, so this is Home's starting list; its first row is the record
        // is003 edited above, the same record the close test finds at position 0 of issues.
        clickRow((RecyclerView) view(R.id.tasks_list), 0);
        // Joining every shown text with "|" lets each check below require a label directly
        // followed by its value, e.g. "Escalated|No|".
        String shown = String.join("|", texts());
        assertTrue(shown, shown.contains("Subject|Claim denied twice|Description|Third claim denied today.|Type|Billing"));
        assertTrue(shown, shown.contains("Escalated|No|"));
        assertTrue(shown, shown.contains("Provider|Dr. Sarah Mitchell|"));
        // Only the prefix is checked; the rest of the created line after the creator's name is
        // left unchecked.
        assertTrue(((TextView) view(R.id.activity_editor_tv_created)).getText().toString().startsWith("Created: Sam Rep"));
    }

    @Test
    public void tappingTheProviderFieldOpensThatProvider() {
        openFirst(0);
        // The provider field is tapped by its shown text, which must open that provider's own
        // detail screen.
        tap("Dr. Sarah Mitchell");
        assertTrue(top() instanceof ActivityProviderDetail);
        assertEquals("Sarah Mitchell", ((TextView) view(R.id.prm_detail_name)).getText().toString());
    }

    @Test
    public void closingAnActivityClosesItOnTheServer() {
        openFirst(0);
        menu(R.id.action_activity_close);
        // Closing takes effect only after the dialog is confirmed; the store's Status then has to
        // read Completed.
        click(Screens.dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Completed", server.store().record("activities", "is003").getAsJsonObject("fields").get("Status").getAsString());
        assertEquals("Activity closed.", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ActivityHome);
        // The closed issue must be gone from Home's issues list once it is back on top.
        assertFalse(texts().contains("Claim denied twice"));
    }

    @Test
    public void deletingANoteRemovesItFromTheServer() {
        // Position 2 is notes; the delete item must be visible there before it is used.
        openFirst(2);
        assertTrue(toolbarMenu().findItem(R.id.action_activity_delete).isVisible());
        menu(R.id.action_activity_delete);
        click(Screens.dialogButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting removes the record from the store entirely, so record returns null rather than
        // a record with a changed status.
        assertNull(server.store().record("activities", "nt005"));
        assertEquals("Activity deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ActivityHome);
        assertFalse(texts().contains("Lunch and learn"));
    }

    @Test
    public void someoneElsesActivityOffersNoEditing() {
        signIn();
        // The provider's detail screen is opened directly with its launch intent; there its calls
        // list also holds activities that belong to other reps.
        open(ActivityProviderDetail.createLaunchIntent(top(), Provider.createProviderWithId("pr001")));
        ((Spinner) view(R.id.activities_spinner)).setSelection(3);
        host.settle();
        clickRow((RecyclerView) view(R.id.tasks_list), 1);
        assertTrue(texts().contains("Quarterly check-in"));
        // findItem returns null only when the edit item is absent from the menu, so this proves it
        // is not offered at all, not merely hidden.
        assertNull(toolbarMenu().findItem(R.id.action_edit));
    }
}
