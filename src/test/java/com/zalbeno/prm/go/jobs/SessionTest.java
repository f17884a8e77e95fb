package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.salesforce.androidsdk.ui.LoginActivity;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.ui.ActivityHome;

import org.junit.Test;

/** J01-J05: sign in, session, drawer, logout. */
public class SessionTest extends AppTest {

    @Test
    public void signingInLandsOnHomeWithMyIssues() {
        Activity home = signIn();
        assertTrue(home instanceof ActivityHome);
        assertEquals("Home", home.getTitle().toString());
        RecyclerView list = view(R.id.tasks_list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Claim denied twice"));
    }

    @Test
    public void theLoginShowsFirst() {
        Activity first = host.launch(com.zalbeno.prm.go.ui.ActivityStart.class);
        assertTrue(first instanceof LoginActivity);
    }
}
