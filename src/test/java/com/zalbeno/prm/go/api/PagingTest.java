/*
 * Drives paged provider fetches against the test backend and the headless ApiFragment. A partial
 * (206) reply posts a MoreContentAvailableEvent carrying the next URL. Fetching that URL ends with
 * an empty next URL. The ApiFragment records next URLs only for the callers it tracks.
 */
package com.zalbeno.prm.go.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.zalbeno.prm.go.api.service.ProviderFetchService;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.MoreContentAvailableEvent;
import com.zalbeno.prm.go.bus.api.ProvidersFetchEvent;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.Events;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.ui.ApiFragment;
import com.zalbeno.prm.go.ui.prmactivities.FragmentPrmActivities;

import org.junit.Rule;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Paging with "next": 206 and 200 as events, the next URL kept per caller, the next page fetched from it. */
public class PagingTest extends AppTest {

    private static final String TAG = "paging";
    @Rule
    public final Events events = new Events();

    /**
     * Returns the next URL of the latest MoreContentAvailableEvent for this test's tag, or null if
     * none was posted.
     */
    private String lastNext() {
        String next = null;
        for (MoreContentAvailableEvent event : events.of(MoreContentAvailableEvent.class)) {
            if (event.isCaller(TAG)) {
                next = event.getNextUrl();
            }
        }
        return next;
    }

    @Test
    public void a206HandsOnItsNextUrlAndTheServiceFollowsItToThe200() {
        signIn();
        // The first page starts at offset 0 with 20 items, so the next URL must point at offset
        // 20.
        new ProviderFetchService.Builder().callingTag(TAG).page(0, 20).start(top());
        host.settle();
        String next = lastNext();
        assertTrue(next, next.startsWith(server.instanceUrl()) && next.contains("offset=20"));

        new ProviderFetchService.Builder().callingTag(TAG).url(next).start(top());
        host.settle();
        // An empty next URL marks the final page.
        assertEquals("", lastNext());
        // Ids from both pages of this caller go into a set, so the 36 counts distinct providers.
        Set<String> ids = new HashSet<>();
        List<ProvidersFetchEvent> pages = events.of(ProvidersFetchEvent.class);
        for (ProvidersFetchEvent page : pages) {
            if (page.isCaller(TAG)) {
                for (Provider provider : page.getProviders()) {
                    ids.add(provider.getId());
                }
            }
        }
        assertEquals(36, ids.size());
    }

    @Test
    public void theHeadlessFragmentKeepsTheNextUrlOfItsOwnCallersOnly() {
        FragmentActivity home = (FragmentActivity) signIn();
        ApiFragment headless = (ApiFragment) home.getSupportFragmentManager().findFragmentByTag("ApiFragment");
        String mine = FragmentPrmActivities.TAG;
        // Events are posted on the bus directly. Only the tag of FragmentPrmActivities is one the
        // headless fragment keeps, so the paging tag reports no more content.
        BusProvider.post(new MoreContentAvailableEvent("http://next/1", mine));
        BusProvider.post(new MoreContentAvailableEvent("http://next/2", TAG));
        assertEquals("http://next/1", headless.getNextUrl(mine));
        assertFalse(headless.isMoreContentAvailable(TAG));

        // An empty next URL for a tracked caller clears its more-content state.
        BusProvider.post(new MoreContentAvailableEvent("", mine));
        assertFalse(headless.isMoreContentAvailable(mine));
    }
}
