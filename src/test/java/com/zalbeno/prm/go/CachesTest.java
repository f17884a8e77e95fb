/*
 * Checks two time-limited caches against a Robolectric clock that the tests move by hand. One test
 * fetches Describes, stops the backend and expects the same fetch to keep succeeding from memory
 * until the clock reaches 30 minutes, after which it fails for its caller. The other opens the
 * screen for creating an activity and reads the template that screen left in the application's
 * TimeExpiringLruCache until the template expires.
 */
package com.zalbeno.prm.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalbeno.prm.go.api.gson.DescribesApiResponse;
import com.zalbeno.prm.go.api.service.PrmActivityDescribesFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.Events;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.utils.TimeExpiringLruCache;

import backend.PrmServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertTrue;

/** The app's 30-minute caches: Describes per activity type, and new-activity templates. */
public class CachesTest extends AppTest {

    /**
     * Runs the Describes fetch service for the path built from type 3 under caller tag
     * "describes", then settles the host so its events are posted before the caller asserts.
     */
    private void fetchIssueDescribes() {
        new PrmActivityDescribesFetchService.Builder().prmActivityUrlPath(PrmActivityUtils.getPrmActivityDescribesUrlPath(3))
                .callingTag("describes").start(top());
        host.settle();
    }

    @Test
    public void describesComeFromMemoryForThirtyMinutes() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1)); // whatever an earlier test cached has expired
        signIn();
        Events events = new Events();
        try {
            fetchIssueDescribes();
            assertTrue(events.of(DescribesApiResponse.class).get(0).getData().containsKey("priority"));
            // From here on the backend is down, so any further DescribesApiResponse must come from
            // memory.
            server.stop();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
            fetchIssueDescribes();
            assertEquals(2, events.of(DescribesApiResponse.class).size());
            assertTrue(events.of(ApiFailureEvent.class).isEmpty());

            // 29 plus 1 makes 30 minutes, so the entry is no longer served. The count stays at 2,
            // and a failure is posted for caller "describes".
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            fetchIssueDescribes();
            assertEquals(2, events.of(DescribesApiResponse.class).size());
            assertTrue(events.of(ApiFailureEvent.class).get(0).isCaller("describes"));
        } finally {
            events.stop();
            // The test stopped the shared server, so it is started again here in finally. This
            // holds even when an assertion fails.
            server = PrmServer.start(0);
        }
    }

    @Test
    public void aNewActivityTemplateIsKeptForThirtyMinutes() {
        RuntimeEnvironment.getApplication().onLowMemory(); // drops a template an earlier test cached
        signIn();
        // Opening the editor for a new activity is what fills the template cache read below; -1 is
        // the drawer position.
        open(ActivityPrmCustomActivityViewer.getCreateLaunchIntent(top(), PrmActivityUtils.getEmptyCustomActivityByType(0),
                Provider.createProviderWithId("pr001"), -1));
        TimeExpiringLruCache<String, IPrmCustomActivity> cache = ZalbenoApplication.getActivityOptionsCache();
        assertEquals("New Call", cache.get("Call").getLabel());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        assertNotNull(cache.get("Call"));
        // At 29 minutes the elapsed time is below the expiry. At 30 it equals the expiry, and
        // TimeExpiringLruCache.get drops any entry whose elapsed time is at least the expiry, so
        // the read returns null.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertNull(cache.get("Call"));
    }
}
