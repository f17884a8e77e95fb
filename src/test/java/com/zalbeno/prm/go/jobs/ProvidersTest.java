/*
 * Drives the Providers screen the way a user would. Each test signs in, opens Providers from
 * Home's drawer, then searches, scrolls, filters or opens a provider, and checks what the list
 * shows. names cuts each row down to its first text, so a list compares as provider names, with
 * "Recent" heading the recently opened ones. Order matters in the recent and zip tests: a provider
 * has to be opened first, because the list checked afterwards depends on that visit.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.ActivityFilterSelector;
import com.zalbeno.prm.go.ui.ActivityProviderDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Providers screen: recent providers, search with paging, filters. */
public class ProvidersTest extends ProviderScreens {

    @Test
    public void recentProvidersAreTheOnesOpenedBefore() {
        openProviders();
        assertEquals("Providers", top().getTitle().toString());
        assertShows(texts(), "Search for a provider by name.");

        // Opening a provider from a search is what puts it on the recent list checked at the end.
        search("Alvarez");
        clickRow((ListView) view(R.id.provider_list), 0);
        assertTrue(top() instanceof ActivityProviderDetail);
        host.back();
        // An empty query leaves the results view, so the list goes back to recent providers.
        search("");

        // names keeps each row's first text, so the header row reads "Recent" and the one provider
        // row gives its name.
        assertEquals(Arrays.asList("Recent", "Dr. Maria Alvarez"), names((ListView) view(R.id.provider_list)));
    }

    @Test
    public void searchListsMatchingProvidersAndScrollingLoadsTheNextPage() {
        openProviders();
        search("a");
        ListView list = view(R.id.provider_list);
        List<String> names = names(list);
        // One page of results holds 30 rows, sorted so Alvarez comes first.
        assertEquals(30, names.size());
        assertEquals("Dr. Maria Alvarez", names.get(0));

        // Position 29 is the last of the 30 loaded rows. Selecting it reaches the end of the list,
        // and after settle the next page is appended: 30 become 32, so the second page added 2
        // matches.
        list.setSelection(29);
        host.settle();
        names = names(list);
        assertEquals(32, names.size());
        assertEquals("Dr. Samuel Wright", names.get(31));

        // A query that matches nothing shows a message instead of rows.
        search("zz");
        assertShows(texts(), "Nothing found.");
    }

    @Test
    public void filteringBySpecialtiesListsTheProvidersOfEither() {
        openProviders();
        menu(R.id.action_filter);
        tap("Add specialty");
        ListView values = view(R.id.specialty_list);
        clickListRow(values, "Cardiology | Internal Medicine");
        clickListRow(values, "Diagnostic Radiology");
        // The first done closes the value picker and returns to the filter screen, which now lists
        // both chosen specialties. The second done at 137 applies them and returns to the
        // Providers list.
        menu(R.id.action_done);
        assertShows(texts(), "Specialties", "Cardiology", "Diagnostic Radiology", "Add specialty");
        menu(R.id.action_done);

        // Providers having either specialty are listed, so the chosen specialties widen the result
        // rather than narrow it.
        assertEquals(Arrays.asList("Dr. Maria Alvarez", "Julia Bennett, NP", "Dr. Natalie Cooper", "Dr. William Hayes Jr.",
                "Dr. Ann Lee", "Dr. Robert Nguyen", "Dr. Victor Song"), names((ListView) view(R.id.provider_list)));
        MenuItem filter = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_filter);
        // While a filter is set, the filter action shows its "on" icon. getCreatedFromResId tells
        // which drawable resource the icon came from.
        assertEquals(R.drawable.ic_search_filter_on, shadowOf(filter.getIcon()).getCreatedFromResId());
    }

    @Test
    public void aSpecialtyPageLoadedAfterASearchStaysWhenASearchIsCleared() {
        openProviders();
        menu(R.id.action_filter);
        tap("Add specialty");
        ListView values = view(R.id.specialty_list);
        SearchView query = view(R.id.specialty_searchview);
        query.setQuery("card", false);
        // Each query change is followed by typed() before the next step. A search for "card" that
        // is then cleared must bring back the unfiltered first page.
        typed();
        query.setQuery("", false);
        typed();
        // Footer views are not specialty rows, so they are subtracted; 30 is one page.
        assertEquals(30, values.getCount() - values.getFooterViewsCount());

        // Selecting the last of the 30 rows loads a second page before the same search is typed
        // and cleared again.
        values.setSelection(29);
        host.settle();
        query.setQuery("card", false);
        typed();
        query.setQuery("", false);
        typed();
        // 31 is the 30 rows of the first page plus 1 from the page loaded by scrolling, so
        // clearing the search keeps that page.
        assertEquals(31, values.getCount() - values.getFooterViewsCount());
    }

    @Test
    public void aZipCodeNeedsFiveCharactersAndOpeningAProviderClearsTheFilter() {
        openProviders();
        menu(R.id.action_filter);
        tap("Add zip code");
        SearchView zip = view(R.id.specialty_searchview);
        // Four characters are refused: done shows a toast, and the filter selector stays on top.
        zip.setQuery("7870", false);
        menu(R.id.action_done);
        assertEquals("Enter a 5-digit zip code.", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ActivityFilterSelector);

        zip.setQuery("78701", false);
        menu(R.id.action_done);
        assertShows(texts(), "Zip codes", "78701");
        menu(R.id.action_done);
        ListView list = view(R.id.provider_list);
        // These 8 providers are the result of the zip filter.
        assertEquals(Arrays.asList("Julia Bennett, NP", "Dr. William Hayes Jr.", "Paul Jensen", "Dr. Ann Lee", "Linda Morales",
                "Dr. Robert Nguyen", "Dr. Grace Sullivan", "Brian Taylor"), names(list));

        // After opening a provider and going back, the list shows recent providers instead of the
        // 8 zip results, so opening a provider cleared the filter.
        clickRow(list, 0);
        host.back();
        assertEquals(Arrays.asList("Recent", "Julia Bennett, NP"), names(list));
    }

    /** The first text of each row: the provider's name (or the header). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // split takes a regular expression, so the bar is escaped. A row with no separator,
            // such as the "Recent" header, is returned whole as element 0.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }
}
