package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonObject;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.ui.custom.ActivityReferenceDataSelector;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

/** Editing and creating activities; the editor's checks. */
public class ActivityEditorTest extends AppTest {

    /**
     * Reads the stored record straight from the server's store, so assertions see what was saved
     * and not what the screen shows.
     */
    private JsonObject fields(String id) {
        return server.store().record("activities", id).getAsJsonObject("fields");
    }

    /**
     * The decor view covers the whole window, so lookups by label also reach fields below the
     * toolbar.
     */
    private View screen() {
        return top().getWindow().getDecorView();
    }

    /** Home's newest activity of a type (spinner: issues, tasks, notes, calls), in the editor opened from its detail screen. */
    private void editFirst(int spinnerPosition) {
        // setSelection does not run the app, so settle lets the list reload for that type. Row 0
        // opens the detail screen, whose toolbar holds action_edit.
        signIn();
        ((Spinner) view(R.id.activities_spinner)).setSelection(spinnerPosition);
        host.settle();
        clickRow((RecyclerView) view(R.id.tasks_list), 0);
        menu(R.id.action_edit);
    }

    private ListView choices() {
        // Checks the selector is on top first, so a failure names the wrong screen rather than a
        // missing list.
        assertTrue(top() instanceof ActivityReferenceDataSelector);
        return view(R.id.provider_list);
    }

    @Test
    public void editingATaskSavesTheNewValueAndKeepsItsDueDate() {
        editFirst(1);
        Screens.type(screen(), "Subject", "Follow up on MRI wait times");
        menu(R.id.action_done);
        assertEquals("Follow up on MRI wait times", fields("tk003").get("Subject").getAsString());
        // The due date must still equal today's date after the save, so a save that drops or
        // rewrites it fails here.
        assertEquals(LocalDate.now().toString(), fields("tk003").get("DueDate").getAsString());
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
        assertTrue(texts().contains("Follow up on MRI wait times"));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsListedAndNothingIsSent() {
        editFirst(1);
        Screens.type(screen(), "Subject", "");
        menu(R.id.action_done);
        assertEquals(Arrays.asList("Please check these fields", "Subject", "OK"), Screens.dialogTexts());
        // The Subject still holds its seeded value, so the empty one never reached the store.
        assertEquals("Follow up on MRI access", fields("tk003").get("Subject").getAsString());
    }

    @Test
    public void loggingAnIssueFromAProviderCreatesItForThatProvider() {
        signIn();
        open(ActivityProviderDetail.createLaunchIntent(top(), Provider.createProviderWithId("pr001")));
        FloatingActionsMenu fab = view(R.id.prm_detail_fab);
        // There is no break: every child titled "Log an issue" is clicked.
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            if (child instanceof FloatingActionButton && "Log an issue".equals(((FloatingActionButton) child).getTitle())) {
                click(child);
            }
        }
        Screens.type(screen(), "Subject", "Echo machine down");
        Screens.pick(screen(), "Type", "Access");
        host.settle();
        menu(R.id.action_done);
        JsonObject created = fields("is007");
        assertEquals("Echo machine down", created.get("Subject").getAsString());
        assertEquals("Access", created.get("Type").getAsString());
        assertEquals("pr001", created.get("ProviderId").getAsString());
        assertTrue(top() instanceof ActivityProviderDetail);
        assertTrue(texts().contains("Echo machine down"));
    }

    @Test
    public void pickingAPracticeAndTopicsFillsTheCall() {
        editFirst(3);
        click(Screens.field(screen(), "Practice"));
        ((SearchView) view(R.id.specialty_searchview)).setQuery("hill", false);
        // settle waits 500 ms of quiet, longer than the 400 ms search debounce, so the query has
        // already run when the list is read.
        host.settle();
        ListView list = choices();
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(texts().contains("Hill Country Family Medicine"));

        click(Screens.field(screen(), "Topics"));
        list = choices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Rows 0 and 2 are picked. The first Done closes the selector and shows the topics joined
        // by a newline; the second saves them joined by a semicolon.
        list.performItemClick(list.getChildAt(2), 2, 0);
        menu(R.id.action_done);
        assertTrue(texts().contains("Referrals\nBilling"));
        menu(R.id.action_done);
        assertEquals("pc04", fields("cl006").get("PracticeId").getAsString());
        assertEquals("Referrals;Billing", fields("cl006").get("Topics").getAsString());
    }

    @Test
    public void aFailedPracticeSearchStopsTheProgressBar() {
        editFirst(3);
        click(Screens.field(screen(), "Practice"));
        choices();
        // The server stops only after the selector is open, so the search request fails. settle
        // still returns because isAnswering no longer holds it.
        server.stop();
        ((SearchView) view(R.id.specialty_searchview)).setQuery("hill", false);
        host.settle();
        assertEquals(View.INVISIBLE, view(R.id.toolbar_progress).getVisibility());
    }

    @Test
    public void aRequiredPicklistOnItsPromptAndAShortPhoneAreListed() {
        editFirst(3);
        // Position 0 is the picklist's prompt, and the six digits of "512555" make the phone
        // number short. The dialog lists both labels joined by a newline.
        Screens.picklist(screen(), "Outcome").setSelection(0);
        Screens.type(screen(), "Number called", "512555");
        host.settle();
        menu(R.id.action_done);
        assertEquals(Arrays.asList("Please check these fields", "Outcome\nNumber called", "OK"), Screens.dialogTexts());
        assertEquals("Reached", fields("cl006").get("Outcome").getAsString());
    }

    @Test
    public void anEleventhDigitTypedInsideThePhoneLeavesTheNumberAsItWas() {
        editFirst(3);
        Screens.type(screen(), "Number called", "5125550201");
        host.settle();
        EditText number = Screens.field(screen(), "Number called").findViewById(R.id.widget_detail_card_item_field);
        String shown = number.getText().toString();
        // The insert at index 3 of the shown text would be an eleventh digit, so both the shown
        // text and the stored digits must stay as they were.
        number.getText().insert(3, "9");
        host.settle();
        assertEquals(shown, number.getText().toString());
        menu(R.id.action_done);
        assertEquals("5125550201", fields("cl006").get("PhoneNumber").getAsString());
    }

    @Test
    public void theServersObjectionIsShownInTheEditor() {
        editFirst(1);
        // The editor passes this value on and the server rejects it. Done still showing means the
        // editor stays open, and ContactEmail stays absent, so get returns null.
        Screens.type(screen(), "Contact email", "alee at lakeside");
        menu(R.id.action_done);
        assertTrue(Screens.dialogTexts().contains("Contact email: 'alee at lakeside' is not an email address"));
        assertTrue(texts().contains("Done"));
        assertNull(fields("tk003").get("ContactEmail"));
    }
}
