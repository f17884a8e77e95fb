package com.zalbeno.prm.go.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.salesforce.androidsdk.ui.LoginActivity;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.ActivityStart;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import backend.PrmServer;

/**
 * The app's start: the backend stand-in, then the app as Android would start it (ZalbenoApplication
 * from the manifest, the launcher ActivityStart) under Robolectric; signs in as the seed's user on
 * the stand-in login and prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * JUnitCore runs the class under its Robolectric runner, so the test gets the Android sandbox;
     * each failure's trace is printed and the exit code is 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        PrmServer server = PrmServer.start(0);
        System.setProperty("prm.instance.url", server.instanceUrl());
        try {
            Host host = new Host();
            // While the server is answering a request, settle counts the app as busy.
            host.waitAlsoFor(server::isAnswering);
            Activity login = host.launch(ActivityStart.class);
            System.out.println("Shows: " + login.getTitle() + " " + Host.texts(login.getWindow().getDecorView()));
            String user = server.store().signedInUserId();
            ((EditText) login.findViewById(LoginActivity.ID_USERNAME)).setText(user);
            // Unlike AppTest.click, performClick does not settle, so the sign-in only runs in the
            // settle below.
            login.findViewById(LoginActivity.ID_SIGN_IN).performClick();
            System.out.println("Signed in as " + user);
            host.settle();

            Activity home = host.top();
            System.out.println("Shows: " + home.getTitle());
            RecyclerView list = (RecyclerView) home.findViewById(R.id.tasks_list);
            // getChildCount counts only the rows laid out, so only the shown rows are printed, not
            // the adapter's full count.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + String.join(" | ", Host.texts(list.getChildAt(i))));
            }
            MenuItem alerts = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_alerts);
            // The icon is judged by the resource it was created from; any icon other than
            // icon_alert_on prints off.
            boolean on = shadowOf(alerts.getIcon()).getCreatedFromResId() == R.drawable.icon_alert_on;
            System.out.println("Alerts: " + (on ? "on" : "off"));
        } finally {
            server.stop();
        }
    }
}
