/*
 * Covers feedback sent from the drawer. A blank comment is refused with a prompt, and a written
 * one lands in the store's feedback list, followed by a thank-you and, after a delay, a return to
 * Home. With the server stopped, Done must report the failure and offer Retry.
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityFeedback;
import com.zalbeno.prm.go.ui.ActivityHome;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** Feedback sent from the drawer. */
public class FeedbackTest extends AppTest {

    /** Also checks that blank feedback is not sent. */
    @Test
    public void feedbackIsSentAndBlankFeedbackIsNot() {
        openFeedback();
        // The first Done runs with the field still empty.
        menu(R.id.action_done);
        assertTrue(texts().contains("Please write your feedback first."));
        this.<EditText>view(R.id.widget_detail_card_item_field).setText("Search by zip is great");
        menu(R.id.action_done);
        // Exactly one entry proves the blank attempt above sent nothing.
        assertEquals(1, server.store().feedback().size());
        assertEquals("Search by zip is great", server.store().feedback().get(0).get("comments").getAsString());
        assertTrue(texts().contains("Thank you! Your feedback was sent."));
        // Four seconds of main-looper time lets the delayed return to Home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        host.settle();
        assertTrue(top() instanceof ActivityHome);
    }

    /** A failure the server sends no message for still tells the user, with a retry. */
    @Test
    public void aFailureWithoutMessageIsShown() {
        openFeedback();
        this.<EditText>view(R.id.widget_detail_card_item_field).setText("Hello");
        // Stopping the server makes the request fail with no message from it, so the app's own
        // failure text must appear.
        server.stop();
        menu(R.id.action_done);
        assertTrue(texts().containsAll(Arrays.asList("Your feedback could not be sent.", "Retry")));
    }

    private void openFeedback() {
        signIn();
        drawer(R.string.drawer_feedback);
        assertTrue(top() instanceof ActivityFeedback);
    }
}
