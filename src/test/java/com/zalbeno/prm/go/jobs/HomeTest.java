/*
 * Tests Home's list of the signed-in user's activities: spinner types, paging, search, the filter
 * screen, opening rows, and closing or deleting by multi-select or by a row's menu. home picks the
 * type and signs in only when Home is not already on top, so one test can call it again to switch
 * types. Results are checked on screen and in the server's store through field. actionItem walks
 * the window's view tree for items of the selection bar. confirm presses the positive button of
 * the latest dialog.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityFilterPrmActivity;
import com.zalbeno.prm.go.ui.ActivityHome;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** My activities on Home, paging, search, filter, open, close and delete. */
public class HomeTest extends AppTest {

    /**
     * Spinner positions, in the same order ActivityViewerTest's openFirst uses.
     */
    private static final int ISSUES = 0, TASKS = 1, NOTES = 2, CALLS = 3;

    @Test
    public void theSpinnerShowsMyActivitiesOfEachType() {
        RecyclerView list = home(CALLS);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Dr. Ann Lee"));
        // home returns the same RecyclerView after the type changes, so the earlier list reference
        // now counts notes.
        home(NOTES);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Lunch and learn"));
        assertFalse(texts().contains("Referral pattern")); // another rep's note
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Thirty tasks are posted through the REST endpoint before Home loads. Together with the
        // seed's seven tasks, that makes 37, more than the first load of 30 shows.
        for (int i = 1; i <= 30; i++) {
            post("Tasks", "{\"data\":{\"fieldsInfo\":[{\"name\":\"Subject\",\"value\":\"Visit " + i + "\"}]}}");
        }
        RecyclerView list = home(TASKS);
        assertEquals(30, list.getAdapter().getItemCount());
        list.scrollToPosition(29);
        host.settle(50);
        list.smoothScrollBy(0, 100); // the user flings at the end of the list
        host.settle();
        // Reaching the end loads the remaining seven: 30 + 7 = 37.
        assertEquals(37, list.getAdapter().getItemCount());
        list.scrollToPosition(36);
        host.settle(50);
        // The last row holds a seed task, so the tasks posted above come before the seed ones;
        // text 2 of a row is its subject.
        assertEquals("Send referral packet", rowTexts(list, 36).get(2));
    }

    @Test
    public void searchingShowsTheMatchingIssuesAndClearingRestoresThem() {
        RecyclerView list = home(ISSUES);
        SearchView search = searchView();
        // Passing false leaves the query unsubmitted, so results must follow the typed text alone.
        search.setQuery("echo", false);
        host.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Long wait for echo"));
        search.setQuery("", false);
        host.settle();
        // An empty query brings back all four issues.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aQueryClearedBeforeItsSearchRunsIsNotApplied() {
        RecyclerView list = home(ISSUES);
        SearchView search = searchView();
        // Both queries are set before anything settles, so only the final empty query may take
        // effect: four issues remain, not the single echo match.
        search.setQuery("echo", false);
        search.setQuery("", false);
        host.settle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyCard() {
        home(ISSUES);
        searchView().setQuery("nothing like this", false);
        host.settle();
        // With no match, the empty card is shown instead of an empty list.
        assertEquals(View.VISIBLE, view(R.id.empty_view_card).getVisibility());
        assertTrue(texts().contains("Nothing found."));
    }

    @Test
    public void filteringTasksByPriorityRefetchesTheList() {
        RecyclerView list = home(TASKS);
        filterBy("High");
        assertTrue(top() instanceof ActivityHome);
        // The filter screen closes on Done and Home refetches: 2 of the 7 tasks are high priority.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Send referral packet", rowTexts(list, 1).get(2));
        assertEquals(R.drawable.ic_search_filter_on, filterIcon());
    }

    @Test
    public void openingAnItemDropsTheFilterAndTheListReloadsOnReturn() {
        RecyclerView list = home(TASKS);
        filterBy("High");
        clickRow(list, 0);
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
        host.back();
        assertTrue(top() instanceof ActivityHome);
        // After opening a row and coming back, the filter is gone: all 7 tasks are back and the
        // icon is off.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_search_filter_off, filterIcon());
    }

    @Test
    public void tappingARowOpensTheActivityWithItsFields() {
        RecyclerView list = home(ISSUES);
        clickRow(list, 0);
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Claim denied twice"));
        assertTrue(texts.toString(), texts.contains("Two claims denied for missing authorization."));
        assertTrue(texts.toString(), texts.contains("Claim denial"));
    }

    @Test
    public void closingSelectedTasksRemovesThemAndTheServerHoldsThemClosed() {
        RecyclerView list = home(TASKS);
        // The long press starts selection with row 0; the following click on row 1 adds it to the
        // selection instead of opening it, and the Status checks show these rows are tk003 and
        // tk004.
        longPress(list, 0);
        clickRow(list, 1);
        // actionItem returns null for an item that is absent or not shown.
        assertNull("Delete is for notes only", actionItem(R.id.action_activity_delete));
        click(actionItem(R.id.action_activity_close));
        confirm();
        // Two closed tasks leave 7 - 2 = 5 rows.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Completed", field("tk003", "Status"));
        assertEquals("Completed", field("tk004", "Status"));
    }

    @Test
    public void deletingSelectedNotesRemovesThemFromTheServer() {
        RecyclerView list = home(NOTES);
        longPress(list, 0);
        assertNull("Notes cannot be closed", actionItem(R.id.action_activity_close));
        click(actionItem(R.id.action_activity_delete));
        confirm();
        // One deleted note leaves 3 of 4.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(server.store().record("activities", "nt005"));
    }

    @Test
    public void closingAnIssueFromItsRowMenu() {
        RecyclerView list = home(ISSUES);
        // The row's overflow button opens a PopupMenu. Its item is chosen by calling the popup's
        // click listener through Robolectric's shadow, then settling so the confirm dialog exists.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_prm_activity_btn_overflow));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // For issues the row menu keeps delete hidden.
        assertFalse(popup.getMenu().findItem(R.id.action_activity_delete).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_activity_close));
        host.settle();
        confirm();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Completed", field("is003", "Status"));
    }

    @Test
    public void theServersRefusalToCloseIsShownAndTheTaskStays() {
        RecyclerView list = home(TASKS);
        // The server refuses to close a task now owned by another rep. The row stays, the server's
        // message is shown, and Status is still Open.
        server.store().record("activities", "tk003").addProperty("owner", "u02"); // another rep took it over
        longPress(list, 0);
        click(actionItem(R.id.action_activity_close));
        confirm();
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Only the owner or assignee can close this Task"));
        assertEquals("Open", field("tk003", "Status"));
    }

    @Test
    public void withNoOpenIssuesHomeSaysSo() {
        // All four seed issues are marked Completed in the store before Home loads, so none are
        // open.
        for (String id : new String[]{"is001", "is002", "is003", "is004"}) {
            server.store().record("activities", id).getAsJsonObject("fields").addProperty("Status", "Completed");
        }
        RecyclerView list = home(ISSUES);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.empty_view_card).getVisibility());
        assertTrue(texts().contains("You have no Issues."));
    }

    /** Signs in and picks a spinner entry on Home; returns the list. */
    private RecyclerView home(int position) {
        // Skips a second sign-in when a test only switches types on a Home already shown.
        if (!(top() instanceof ActivityHome)) {
            signIn();
        }
        this.<Spinner>view(R.id.activities_spinner).setSelection(position);
        host.settle();
        return view(R.id.tasks_list);
    }

    private SearchView searchView() {
        MenuItem item = this.<Toolbar>view(R.id.toolbar).getMenu().findItem(R.id.search_view);
        // The search field is a collapsible action view; expanding it first makes getActionView
        // return the SearchView.
        MenuItemCompat.expandActionView(item);
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    private int filterIcon() {
        MenuItem item = this.<Toolbar>view(R.id.toolbar).getMenu().findItem(R.id.action_filter);
        // Robolectric records which drawable resource the icon came from, so on and off can be
        // told apart.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Opens the filter screen, ticks the value and taps Done. */
    private void filterBy(String value) {
        menu(R.id.action_filter);
        assertTrue(top() instanceof ActivityFilterPrmActivity);
        RecyclerView filters = view(R.id.filter_list);
        for (int i = 0; i < filters.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and settled before reading, because off-screen rows
            // have no view holder.
            filters.scrollToPosition(i);
            host.settle(50);
            View row = filters.findViewHolderForAdapterPosition(i).itemView;
            // contains on the row's texts compares whole strings, so a row matches only when one
            // text equals the value.
            if (rowTexts(filters, i).contains(value)) {
                click(row.findViewById(R.id.item_filter_list_check));
                menu(R.id.action_done);
                // One value is ticked and applied with Done; returning here skips the failure
                // below.
                return;
            }
        }
        throw new AssertionError("no filter value " + value);
    }

    /** The shown item of the action mode bar, or null. */
    private ActionMenuItemView actionItem(int itemId) {
        return find(top().getWindow().getDecorView(), itemId);
    }

    /**
     * Searches depth-first and returns the first shown match. isShown also requires every ancestor
     * to be visible, so an item with no visible bar is not found and null is returned.
     */
    private static ActionMenuItemView find(View view, int itemId) {
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if no dialog was shown, before the cast result is used.
        assertNotNull(dialog);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private String field(String activityId, String name) {
        // Reads a value from the stored record's fields object.
        return server.store().record("activities", activityId).getAsJsonObject("fields").get(name).getAsString();
    }

    /** Posts a new activity to the backend as another client would. */
    private void post(String path, String json) throws Exception {
        // Posts straight to the server's REST path with a bearer Authorization header, outside the
        // app, so the records exist before Home first loads; 201 is required.
        HttpURLConnection c = (HttpURLConnection) new URL(server.instanceUrl()
                + "/services/apexrest/HC4M/mobile/prm/v2/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer seed");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
    }
}
