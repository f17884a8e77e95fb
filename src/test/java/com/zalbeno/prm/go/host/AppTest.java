package com.zalbeno.prm.go.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.salesforce.androidsdk.ui.LoginActivity;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.ActivityStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.PrmServer;
import timber.log.Timber;

/**
 * Base of the job tests: the backend stand-in runs in-process with its seed data, the app runs
 * under Robolectric through {@link Host}, and the test drives screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PrmServer server;
    protected Host host;

    @Before
    public void startServer() {
        server = PrmServer.start(0);
        System.setProperty("prm.instance.url", server.instanceUrl());
        host = new Host();
        host.waitAlsoFor(server::isAnswering);
    }

    @After
    public void stopServer() {
        host.finishAll();
        Timber.uprootAll(); // the next test's app plants its own
        server.stop();
    }

    /** Starts the app from its launcher, signs in on the login screen as the seed's user; returns Home. */
    protected Activity signIn() {
        Activity login = host.launch(ActivityStart.class);
        ((EditText) login.findViewById(LoginActivity.ID_USERNAME)).setText(server.store().signedInUserId());
        click(login.findViewById(LoginActivity.ID_SIGN_IN));
        return host.top();
    }

    /** Opens a screen with the intent its caller builds (the app signed in first). */
    protected Activity open(Intent intent) {
        return host.launch(intent);
    }

    protected Activity top() {
        return host.top();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View view = host.top().findViewById(id);
        assertNotNull("no view " + host.top().getResources().getResourceEntryName(id), view);
        return (T) view;
    }

    protected void click(View view) {
        view.performClick();
        host.settle();
    }

    /** Taps a toolbar menu item of the top screen (the activity's or a fragment's). */
    protected void menu(int itemId) {
        Toolbar toolbar = view(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        host.settle();
    }

    /** Taps the row at a position of a list. */
    protected void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.settle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        click(holder.itemView);
    }

    /** Long-presses the shown row at a position of a list. */
    protected void longPress(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        host.settle();
    }

    /** Types into the toolbar's search field and lets the search run. */
    protected void search(String text) {
        Toolbar toolbar = view(R.id.toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search_view));
        searchView.setIconified(false);
        searchView.setQuery(text, false);
        typed();
    }

    /** Lets the 400 ms debounce of a search field pass, then the search run. */
    protected void typed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        host.settle();
    }

    /** Taps the side drawer's item with this title on the top screen. */
    protected Activity drawer(int titleId) {
        clickListRow(this.<ListView>view(R.id.drawer_list), top().getString(titleId));
        return top();
    }

    /** Taps the first row of a ListView with a text containing this one. */
    protected void clickListRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join(" | ", Host.texts(row)).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                host.settle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Taps the row or button of the top screen that shows this text. */
    protected void tap(String text) {
        View view = find(host.top().getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + " in " + texts(), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts the top screen shows. */
    protected List<String> texts() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    /** The texts of each row a list shows. */
    protected static List<String> rowTexts(RecyclerView list, int position) {
        return Host.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    protected static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }
}
