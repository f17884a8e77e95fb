/*
 * Covers emailing an activity's summary. emailFirstIssue signs in, opens Home's first issue and
 * picks Email on its detail screen. The tests then fill the recipient and comment fields and send
 * with Done. The sent message is read back from the store's list of sent emails. After the
 * confirmation text and a delay, the app is expected to return to the viewer.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.ui.prmactivities.ActivityPrmActivityEmail;

import org.junit.Test;

import java.time.Duration;

/** Emailing an activity's summary. */
public class EmailTest extends AppTest {

    /** Home's first issue, then Email on its detail screen. */
    private void emailFirstIssue() {
        signIn();
        clickRow((RecyclerView) view(R.id.tasks_list), 0);
        menu(R.id.action_activity_email);
        assertTrue(top() instanceof ActivityPrmActivityEmail);
    }

    private EditText addresses(int fieldId) {
        // Each address field is a compound widget; its EditText is found inside it by the inner
        // id.
        return (EditText) view(fieldId).findViewById(R.id.widget_activity_field_email_edit_text);
    }

    @Test
    public void emailingAnIssueSendsItsSummaryToTheProvider() {
        emailFirstIssue();
        // The To field starts out holding the provider's address followed by the "; " separator.
        assertEquals("smitchell@hillcountryfm.com; ", addresses(R.id.activity_email_field_to).getText().toString());
        addresses(R.id.activity_email_field_cc).setText("jordan.price@lakesidehealth.org");
        EditText comments = view(R.id.activity_email_field_body);
        // The prefilled body is kept before appending, so the sent comments must equal it plus the
        // new line exactly, with nothing trimmed or reordered.
        String draft = comments.getText().toString();
        comments.append("\nPlease call me back.");
        menu(R.id.action_done);
        assertEquals(1, server.store().sentEmails().size());
        JsonObject sent = server.store().sentEmails().get(0);
        assertEquals("Issue: Claim denied twice", sent.get("subject").getAsString());
        // The separator is not sent; the address arrives as the first element of a JSON array.
        assertEquals("smitchell@hillcountryfm.com", sent.getAsJsonArray("toAddresses").get(0).getAsString());
        assertEquals("jordan.price@lakesidehealth.org", sent.getAsJsonArray("ccAddresses").get(0).getAsString());
        assertEquals(draft + "\nPlease call me back.", sent.get("comments").getAsString());
        assertTrue(draft, draft.contains("Sent by "));
        assertTrue(texts().contains("Email sent"));
        // Advancing the main looper's clock by three seconds runs the delayed work that leaves the
        // email screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.settle();
        assertTrue(top() instanceof ActivityPrmCustomActivityViewer);
    }

    @Test
    public void deletingALoneSpaceInTheAddressesIsAPlainDelete() {
        emailFirstIssue();
        EditText to = addresses(R.id.activity_email_field_to);
        // A lone space followed by the delete key is the edge case here; the screen must simply
        // stay open, with the key handled as an ordinary delete.
        to.setText(" ");
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        host.settle();
        assertTrue(top() instanceof ActivityPrmActivityEmail);
    }

    @Test
    public void withoutRecipientsNothingIsSent() {
        emailFirstIssue();
        // Clearing To leaves no recipient at all; Done must then show the prompt and send nothing.
        addresses(R.id.activity_email_field_to).setText("");
        menu(R.id.action_done);
        assertTrue(texts().contains("Enter at least one recipient."));
        assertTrue(server.store().sentEmails().isEmpty());
    }
}
