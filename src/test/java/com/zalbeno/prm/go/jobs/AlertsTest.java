/*
 * Covers alerts: the alert icon on Home's toolbar, the order of the alerts list, the date shown on
 * each row, and how closing an alert's activity updates both the alerts list and Home.
 * openMyAlerts signs in and opens the list from the toolbar. rows reads every row by scrolling it
 * into view first, because a RecyclerView only binds rows near the visible range. The expected
 * dates are built from the store's record and today's date, so they hold in any zone and on any
 * day.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.alerts.ActivityAlerts;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The alert badge on Home, my alerts, opening an alert; alert dates. */
public class AlertsTest extends AppTest {

    /** Signs in and opens my alerts from Home's toolbar; returns their list. */
    private RecyclerView openMyAlerts() {
        signIn();
        menu(R.id.action_alerts);
        assertTrue(top() instanceof ActivityAlerts);
        // The cast happens at the caller through view's generic return type.
        return view(R.id.alerts_list);
    }

    /** Each row's texts joined, in order. */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then settling makes the holder at i exist before rowTexts reads it; a
            // row far off screen has no view holder to read.
            list.scrollToPosition(i);
            host.settle(50);
            rows.add(String.join(" | ", rowTexts(list, i)));
        }
        return rows;
    }

    @Test
    public void homeShowsTheAlertBadgeAndOpensMyAlerts() {
        signIn();
        Toolbar toolbar = view(R.id.toolbar);
        // The icon is compared by the resource it was created from; the "on" drawable is expected
        // because the seed data has alerts.
        assertEquals(R.drawable.icon_alert_on,
                shadowOf(toolbar.getMenu().findItem(R.id.action_alerts).getIcon()).getCreatedFromResId());
        menu(R.id.action_alerts);
        List<String> titles = new ArrayList<>();
        for (String row : rows((RecyclerView) view(R.id.alerts_list))) {
            // split takes a regex, so the pipe is escaped; only the part before the first
            // separator, the title, is kept.
            titles.add(row.split(" \\| ")[0]);
        }
        // Nine rows are expected, in exactly this order.
        assertEquals(Arrays.asList("High priority issues", "Long wait for echo", "Referrals leaving network",
                "Escalated issues", "Records not received",
                "Overdue tasks", "Schedule lunch and learn", "Call about spine referrals", "Send referral packet"), titles);
    }

    @Test
    public void issuesShowTheDayTheyOpenedAndTasksTheirDueDay() {
        List<String> rows = rows(openMyAlerts());
        DateTimeFormatter day = DateTimeFormatter.ofPattern("M/d/yyyy");
        // The expected day is the record's createdDate instant, moved into the default zone and
        // formatted as M/d/yyyy, so it matches what the device shows wherever the test runs.
        String opened = day.format(Instant.parse(server.store().record("activities", "is002").get("createdDate").getAsString())
                .atZone(ZoneId.systemDefault()));
        assertEquals("Long wait for echo | " + opened, rows.get(1));
        // A task due one day ago shows "Yesterday" instead of a date, while the task at row 8
        // shows its due day, three days back, as a plain date.
        assertEquals("Schedule lunch and learn | Yesterday", rows.get(6));
        assertEquals("Send referral packet | " + day.format(LocalDate.now().minusDays(3)), rows.get(8));
    }

    /** Closing it also takes it off Home's issues. */
    @Test
    public void anAlertOpensItsActivityAndClosingItLeavesTheList() {
        RecyclerView list = openMyAlerts();
        // Row 1 is the echo issue, the second title in the list checked above.
        clickRow(list, 1);
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
        assertTrue(texts().contains("Patients wait three weeks for an echocardiogram."));
        menu(R.id.action_activity_close);
        click(Screens.dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top() instanceof ActivityAlerts);
        List<String> rows = rows((RecyclerView) view(R.id.alerts_list));
        // Closing the activity takes its row out of the alerts list, leaving 8 of the 9 rows.
        assertEquals(8, rows.size());
        assertFalse(String.join("\n", rows).contains("Long wait for echo"));
        host.back();
        // Back on Home the issues list has shrunk to three rows, so closing from an alert also
        // updates Home.
        assertEquals(3, this.<RecyclerView>view(R.id.tasks_list).getAdapter().getItemCount());
        assertFalse(texts().contains("Long wait for echo"));
    }
}
