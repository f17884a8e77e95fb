/*
 * Tests how FragmentAlerts.AlertsDateHandler reads and formats alert dates and how
 * FieldsInfoHandler formats activity field dates. Alerts are built from JSON through
 * ApiSerializationProvider. One case signs in through AppTest, opens ActivityAlerts with two open
 * issues and reads the texts of the rendered rows. The field-date case changes Joda's default zone
 * and restores it in finally, so later tests keep the original zone.
 */
package com.zalbeno.prm.go.ui.alerts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.model.activities.UserPrmActivity;
import com.zalbeno.prm.go.model.activities.custom.FieldsInfoHandler;
import com.zalbeno.prm.go.model.activities.custom.PrmActivity;
import com.zalbeno.prm.go.ui.BaseActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Alert dates: the Issue pattern or a plain day, how they show, and an unreadable one hidden; activity field dates. */
public class AlertDateTest extends AppTest {

    /**
     * The list test writes the readable Issue date with this pattern and appends a zone id, the
     * same shape as the string in the parser test.
     */
    private static final String ISSUE_PATTERN = "MM/dd/yyyy hh:mm:ss a";

    private static String alertJson(String id, String name, String alertDate) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"description\":\"" + id + "\",\"flag\":true,\"alertDate\":\"" + alertDate + "\"}";
    }

    private static PrmActivity alert(String id, String name, String alertDate) {
        return (PrmActivity) ApiSerializationProvider.serializeCustomActivity(alertJson(id, name, alertDate));
    }

    @Test
    public void issueAlertsUseTheIssuePatternAndOthersAPlainDay() {
        FragmentAlerts.AlertsDateHandler dates = new FragmentAlerts.AlertsDateHandler();
        // 07:32:00 PM EST is compared with 19:32 in New York as an instant in millis, so the zone
        // named in the string must be applied and not just the wall-clock time.
        assertEquals(new DateTime(2016, 2, 20, 19, 32, DateTimeZone.forID("America/New_York")).getMillis(),
                dates.getDateTime(alert("i1", "Issue", "02/20/2016 07:32:00 PM EST")).getMillis());
        // A non-Issue alert carries a plain yyyy-MM-dd day, so only the local date is compared.
        assertEquals(new LocalDate(2016, 2, 20), dates.getDateTime(alert("t1", "Task", "2016-02-20")).toLocalDate());
    }

    @Test
    public void todayShowsATimeYesterdayAWordAndOlderTheDate() {
        FragmentAlerts.AlertsDateHandler dates = new FragmentAlerts.AlertsDateHandler();
        Context app = RuntimeEnvironment.getApplication();
        DateTime now = DateTime.now();
        // Today gives the hh:mm a time, for example 07:32 PM; one day back gives the word
        // Yesterday; three days back gives M/d/yyyy without leading zeros.
        assertEquals(now.toString("hh:mm a"), dates.getDisplayDate(now, app));
        assertEquals("Yesterday", dates.getDisplayDate(now.minusDays(1), app));
        assertEquals(now.minusDays(3).toString("M/d/yyyy"), dates.getDisplayDate(now.minusDays(3), app));
    }

    @Test
    public void anAlertWhoseDateCannotBeReadShowsNoDate() {
        Activity home = signIn();
        DateTime opened = DateTime.now(DateTimeZone.UTC).minusDays(3);
        // Readable uses the Issue pattern plus UTC, while Unreadable is an Issue carrying a plain
        // day that the Issue pattern cannot read.
        String alerts = "{\"openIssues\":[" + alertJson("Readable", "Issue", opened.toString(ISSUE_PATTERN) + " UTC") + ","
                + alertJson("Unreadable", "Issue", "2016-02-20") + "]}";
        open(ActivityAlerts.getActivityIntent((BaseActivity) home, UserPrmActivity.create(),
                ApiSerializationProvider.serializeAlerts(alerts)));
        RecyclerView list = view(R.id.alerts_list);
        // The readable alert is three days old, so its row shows the day in the default zone as
        // M/d/yyyy; the unreadable row shows only its name, with no date text.
        assertEquals(Arrays.asList("Readable", opened.withZone(DateTimeZone.getDefault()).toString("M/d/yyyy")), rowTexts(list, 1));
        assertEquals(Collections.singletonList("Unreadable"), rowTexts(list, 2));
    }

    @Test
    public void fieldDatesAreShownInTheDevicesZone() {
        DateTimeZone zone = DateTimeZone.getDefault();
        // A fixed zone makes the expected text the same on any machine running the test.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            FieldsInfoHandler fields = new FieldsInfoHandler();
            // New York is UTC minus five in February, so 02:30 UTC on the 21st becomes 9:30 PM on
            // the 20th.
            assertEquals("02/20/2016 at 9:30 PM", fields.handleDateTime("2016-02-21T02:30:00.000Z"));
            // A date-only value is shown as MM/dd/yyyy on the same day, with no zone shift.
            assertEquals("02/20/2016", fields.handleDate("2016-02-20"));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }
}
