/*
 * Covers practices reached from the drawer: search by name, the recently viewed list shown when
 * the query is empty, the zip-code filter and a practice's detail. The filter flow uses Done
 * twice: once on the zip entry to add it, once on the filter screen to apply it. A four-character
 * zip is refused with a toast. Adding a second zip replaces the first.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityLocationList;
import com.zalbeno.prm.go.ui.ActivityPracticeDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Practices searched, filtered by zip, and their details. */
public class PracticesTest extends AppTest {

    @Test
    public void practicesAreSearchedAndRecentlyViewedOnesListed() {
        signIn();
        drawer(R.string.drawer_practices);
        assertEquals("Practices", top().getTitle().toString());
        search("lakeside");
        ListView list = view(R.id.provider_list);
        // Three practices match the search for "lakeside".
        assertEquals(3, list.getAdapter().getCount());
        clickListRow(list, "Lakeside Orthopedics");
        assertTrue(top() instanceof ActivityPracticeDetail);
        host.back();
        search("");
        // With the query cleared, the list holds the "Recent" header and the practice just opened,
        // so it has two entries.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Practices", "Recent", "Lakeside Orthopedics"), texts());
    }

    /** Also checks that a zip code has five characters; a second zip replaces the first. */
    @Test
    public void practicesAreFilteredByZip() {
        signIn();
        drawer(R.string.drawer_practices);
        menu(R.id.action_filter);
        tap("Add zip code");
        SearchView zip = view(R.id.specialty_searchview);
        zip.setQuery("7870", false);
        menu(R.id.action_done);
        // Four characters are refused with the invalid-zip toast, and the entry stays open.
        assertEquals(top().getString(R.string.filter_error_zip_invalid), ShadowToast.getTextOfLatestToast());
        zip.setQuery("78701", false);
        menu(R.id.action_done);
        // After a valid zip, the filter screen lists it.
        assertTrue(texts().contains("78701"));
        menu(R.id.action_done);
        // Two practices match the first zip.
        assertEquals(2, this.<ListView>view(R.id.provider_list).getAdapter().getCount());
        assertTrue(texts().containsAll(Arrays.asList("Lakeside Health System", "Lakeside Heart Institute")));
        menu(R.id.action_filter);
        tap("Add zip code");
        this.<SearchView>view(R.id.specialty_searchview).setQuery("78753", false);
        menu(R.id.action_done);
        menu(R.id.action_done);
        // After the second zip, only its practice remains, so the second zip replaced the first
        // rather than adding to it.
        assertEquals(Arrays.asList("Practices", "Lakeside Orthopedics"), texts());
        menu(R.id.action_filter);
        // The filter screen lists only the newer zip.
        assertEquals(Arrays.asList("Filter practices", "Done", "Zip codes", "78753", "Add zip code"), texts());
    }

    @Test
    public void aPracticeShowsItsDetailsLocationsAndParent() {
        signIn();
        drawer(R.string.drawer_practices);
        search("heart");
        clickListRow(this.<ListView>view(R.id.provider_list), "Lakeside Heart Institute");
        // The detail shows the parent practice, the type, a Yes value, the phone, the website and
        // a two-line address.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Lakeside Heart Institute", "Lakeside Health System", "Specialty Group",
                "Yes", "5125550200", "https://heart.lakesidehealth.org", "1210 Lakeshore Blvd Suite 300\nAustin, TX 78701")));
        tap("All locations");
        assertTrue(top() instanceof ActivityLocationList);
        assertTrue(texts().toString().contains("400 University Blvd"));
        host.back();
        // Tapping the parent's name opens the parent's own detail screen.
        tap("Lakeside Health System");
        assertTrue(texts().containsAll(Arrays.asList("Lakeside Health System", "Health System", "5125550100")));
    }
}
