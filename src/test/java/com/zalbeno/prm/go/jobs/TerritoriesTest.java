/*
 * Covers territories from two directions. One is My territories from the drawer, where a
 * territory's detail lists its providers. The other is a provider's detail tab, which lists the
 * territories holding it. Some tests change the server's store, by mapping a provider's locations
 * into a territory, removing one, or logging notes. They then check the store by territory,
 * location and note ids, and compare list counts before and after. Helpers open a territory by
 * name, open a provider's territories tab, press a floating menu button by its title, and read a
 * location row's checkbox. forgetFilterOptions runs before each test so that cached filter options
 * do not carry over.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonObject;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ZalbenoApplication;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;
import com.zalbeno.prm.go.ui.ActivityTerritoryDetail;
import com.zalbeno.prm.go.ui.territories.ActivityTerritoryAddProvider;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Territories of a provider, my territories, a territory's providers. */
public class TerritoriesTest extends AppTest {

    /** The app keeps a territory's filter options while its screen lives; a test may end with one open. */
    @Before
    public void forgetFilterOptions() {
        // Filter options kept from an earlier test that ended with a territory open would
        // otherwise show up here.
        ZalbenoApplication.clearTerritoryFilterHandler();
    }

    /** Also searches again after a territory was opened from the first search. */
    @Test
    public void myTerritoriesAreListedAndSearched() {
        signIn();
        drawer(R.string.drawer_territories);
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("My territories", "Austin Central", "Williamson County", "Hays County")));
        // A territory outside My territories is not listed, and this list offers no filter action.
        assertFalse(shown.contains("Travis South"));
        assertFalse("no filter", this.<Toolbar>view(R.id.toolbar).getMenu().findItem(R.id.action_filter).isVisible());
        search("hays");
        ListView list = view(R.id.provider_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts().toString(), texts().contains("Hays County"));
        clickListRow(list, "Hays County");
        // Going back from a territory and searching again must still filter the same list down to
        // one match.
        host.back();
        search("williamson");
        assertEquals(1, list.getAdapter().getCount());
        clickListRow(list, "Williamson County");
        assertEquals("Williamson County", this.<TextView>view(R.id.prm_detail_name).getText().toString());
    }

    @Test
    public void aTerritoryOpensWithItsProviders() {
        openTerritory("Hays County");
        assertTrue(top() instanceof ActivityTerritoryDetail);
        assertTrue(texts().contains("Hays County"));
        RecyclerView list = view(R.id.tasks_list);
        // Hays County has 6 providers. The add-provider action stays hidden because this territory
        // is not owned.
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse("not owned", this.<Toolbar>view(R.id.toolbar).getMenu().findItem(R.id.action_add_provider).isVisible());
        assertTrue(rowTexts(list, 0).contains("Derek Lawson"));
        clickRow(list, 0);
        assertTrue(top() instanceof ActivityProviderDetail);
        assertTrue(texts().contains("Derek Lawson"));
    }

    @Test
    public void aProvidersTerritoriesAreListedAndOpen() {
        RecyclerView list = providerTerritories("Reyes");
        // This provider belongs to 3 territories, and the third row is Hays County.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Hays County", rowTexts(list, 2).get(0));
        clickRow(list, 2);
        assertTrue(top() instanceof ActivityTerritoryDetail);
        assertEquals("Hays County", this.<TextView>view(R.id.prm_detail_name).getText().toString());
    }

    @Test
    public void aProviderIsAddedToOneOfMyTerritoriesAtTheChosenLocation() {
        providerTerritories("Reyes");
        menu(R.id.action_add_to_territory);
        assertTrue(top() instanceof ActivityTerritoryAddProvider);
        RecyclerView mine = view(R.id.territories_list);
        // The third of My territories is Williamson County, which does not yet hold the provider.
        assertEquals("Williamson County", rowTexts(mine, 2).get(0));
        clickRow(mine, 2);
        RecyclerView locations = view(R.id.location_selector_recycler);
        assertEquals(2, locations.getAdapter().getItemCount());
        // Of the provider's 2 locations, only the second is chosen.
        clickRow(locations, 1);
        menu(R.id.action_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Only the chosen location pl016 is mapped into te02; the other location, pl015, is not.
        assertTrue(server.store().isMapped("te02", "pl016"));
        assertFalse(server.store().isMapped("te02", "pl015"));
        assertTrue(top() instanceof ActivityProviderDetail);
        // The provider's detail is back on top and lists 4 territories, one more than the 3
        // counted before.
        assertEquals(4, this.<RecyclerView>view(R.id.territories_list).getAdapter().getItemCount());
    }

    /** The zip options come from both the mailing and the billing addresses. */
    @Test
    public void aTerritorysProvidersAreFilteredByZip() {
        openTerritory("Williamson County");
        menu(R.id.action_filter);
        RecyclerView filters = view(R.id.filter_list);
        assertEquals("Add zip code", rowTexts(filters, 1).get(0));
        // The second filter row starts as "Add zip code" and opens the zip choices.
        clickRow(filters, 1);
        assertTrue(texts().containsAll(Arrays.asList("78613", "78626", "78627", "78641", "78665")));
        clickListRow(this.<ListView>view(R.id.specialty_list), "78627");
        menu(R.id.action_done);
        // After a zip is chosen, that row shows the zip instead of "Add zip code".
        assertEquals("78627", rowTexts(filters, 1).get(0));
        menu(R.id.action_done);
        RecyclerView list = view(R.id.tasks_list);
        // The zip filter leaves 4 providers, the first of them in Georgetown.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(rowTexts(list, 0).toString().contains("Georgetown"));
    }

    @Test
    public void aProviderIsAddedToAnOwnedTerritoryFromIt() {
        openTerritory("Austin Central");
        RecyclerView providers = view(R.id.tasks_list);
        // Austin Central starts with 16 providers, and one added provider makes 17 at 629.
        assertEquals(16, providers.getAdapter().getItemCount());
        menu(R.id.action_add_provider);
        this.<SearchView>view(R.id.specialty_searchview).setQuery("Carter", false);
        typed();
        clickListRow(this.<ListView>view(R.id.provider_list), "Carter");
        clickRow(this.<RecyclerView>view(R.id.location_selector_recycler), 0);
        menu(R.id.action_done);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The chosen provider's first location, pl007, is now mapped into te01.
        assertTrue(server.store().isMapped("te01", "pl007"));
        assertTrue(top() instanceof ActivityTerritoryDetail);
        assertEquals(17, this.<RecyclerView>view(R.id.tasks_list).getAdapter().getItemCount());
    }

    /** Also checks that some provider is picked. */
    @Test
    public void aNoteIsLoggedForEachPickedProviderOfATerritory() {
        openTerritory("Hays County");
        fab("Add a note");
        ActivityDetailCard card = view(R.id.activity_editor_container);
        // The card's first field opens the provider picker. Done with nothing picked shows the
        // message and keeps the picker open.
        click(card.getSubViewAt(0));
        menu(R.id.action_done);
        assertTrue(texts().contains("Select at least one provider."));
        ListView providers = view(R.id.provider_list);
        clickListRow(providers, "Derek Lawson");
        clickListRow(providers, "Chloe Martin");
        menu(R.id.action_done);
        assertTrue(texts().containsAll(Arrays.asList("Derek Lawson", "Dr. Chloe Martin")));
        ((EditText) card.getSubViewAt(1).findViewById(R.id.widget_detail_card_item_field)).setText("Clinic visit");
        ((EditText) card.getSubViewAt(2).findViewById(R.id.widget_detail_card_item_field)).setText("Discussed referrals");
        menu(R.id.action_done);
        assertTrue(top() instanceof ActivityTerritoryDetail);
        Set<String> providerIds = new HashSet<>();
        // One note is created for each of the 2 picked providers, nt006 and nt007. Both carry the
        // subject and their own provider id, and the set ignores which note has which provider.
        for (String id : new String[]{"nt006", "nt007"}) {
            JsonObject fields = server.store().record("activities", id).getAsJsonObject("fields");
            assertEquals("Clinic visit", fields.get("Subject").getAsString());
            providerIds.add(fields.get("ProviderId").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("pr034", "pr017")), providerIds);
        // There is no third note, so nothing was logged beyond the picked providers.
        assertNull(server.store().record("activities", "nt008"));
    }

    /** The zip, city and state options cached for a territory's filter go with its screen. */
    @Test
    public void filterOptionsAreThoseOfTheTerritoryShown() {
        openTerritory("Williamson County");
        menu(R.id.action_filter);
        tap("Add city");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Georgetown", "Round Rock")));
        // Three backs leave the city picker, the filter screen and Williamson County, returning to
        // My territories.
        host.back();
        host.back();
        host.back();
        clickListRow(this.<ListView>view(R.id.provider_list), "Austin Central");
        menu(R.id.action_filter);
        tap("Add city");
        // Austin Central's only city option is Austin. The texts are just the title, the done
        // action and that city, so no Williamson cities remain.
        assertEquals(Arrays.asList("Select cities", "Done", "Austin"), texts());
    }

    /** Unticking a location the territory holds takes it out. */
    @Test
    public void anUntickedLocationLeavesTheTerritory() {
        openTerritory("Austin Central");
        menu(R.id.action_add_provider);
        this.<SearchView>view(R.id.specialty_searchview).setQuery("Okafor", false);
        typed();
        clickListRow(this.<ListView>view(R.id.provider_list), "Okafor");
        RecyclerView locations = view(R.id.location_selector_recycler);
        // A location the territory already holds starts ticked; the other one does not.
        assertTrue("mapped", checkBox(locations, 0).isChecked());
        assertFalse(checkBox(locations, 1).isChecked());
        // Clicking the ticked row unticks it, so done asks whether to remove that location.
        clickRow(locations, 0);
        menu(R.id.action_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove the unselected locations from this territory?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Location pl005 leaves te01, and the territory's provider count drops from 16 to 15.
        assertFalse(server.store().isMapped("te01", "pl005"));
        assertEquals(15, this.<RecyclerView>view(R.id.tasks_list).getAdapter().getItemCount());
    }

    /** The provider picker's select-all takes every provider shown; deselect-all drops them. */
    @Test
    public void allShownProvidersArePickedAtOnce() {
        openTerritory("Hays County");
        fab("Add a note");
        ActivityDetailCard card = view(R.id.activity_editor_container);
        click(card.getSubViewAt(0));
        tap("Select all");
        // Select all ticks all 6 providers shown, and the title counts them. Deselect all restores
        // the plain title.
        assertEquals("6 providers selected", top().getTitle().toString());
        tap("Deselect all");
        assertEquals("Select providers", top().getTitle().toString());
        tap("Select all");
        menu(R.id.action_done);
        // The card shows the count of picked providers in place of their names.
        assertTrue(texts().contains("6 providers selected"));
    }

    private static CheckBox checkBox(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows the RecyclerView has laid out, so the
        // position must be on screen.
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_location_selector_check);
    }

    /**
     * Looks only at the menu's direct children for a FloatingActionButton with this title, and
     * fails the test if none matches.
     */
    private void fab(String title) {
        FloatingActionsMenu fab = view(R.id.prm_detail_fab);
        for (int i = 0; i < fab.getChildCount(); i++) {
            View button = fab.getChildAt(i);
            if (button instanceof FloatingActionButton && title.equals(((FloatingActionButton) button).getTitle())) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /**
     * The territory is picked by its row text in My territories, not by its position.
     */
    private void openTerritory(String name) {
        signIn();
        drawer(R.string.drawer_territories);
        clickListRow(this.<ListView>view(R.id.provider_list), name);
    }

    private RecyclerView providerTerritories(String name) {
        openProvider(name);
        // The fourth tab, index 3, holds the provider's territories. settle lets the list load
        // before it is returned.
        this.<TabLayout>view(R.id.prm_detail_tabs).getTabAt(3).select();
        host.settle();
        return view(R.id.territories_list);
    }

    /**
     * Unlike ProviderScreens.openProvider, this picks the row matching the name rather than the
     * first result, and fails unless the provider's detail opens.
     */
    private void openProvider(String name) {
        signIn();
        drawer(R.string.drawer_physician);
        search(name);
        clickListRow(this.<ListView>view(R.id.provider_list), name);
        assertTrue(top() instanceof ActivityProviderDetail);
    }
}
