package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.AppTest;
import com.zalbeno.prm.go.host.Host;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the provider tests share: Providers reached from Home's drawer, list rows by position, apps for links. */
public abstract class ProviderScreens extends AppTest {

    /** Signs in and opens Providers from Home's drawer. */
    protected void openProviders() {
        signIn();
        drawer(R.string.drawer_physician);
    }

    /** Opens the detail screen of the first provider a search finds. */
    protected void openProvider(String query) {
        openProviders();
        search(query);
        clickRow((ListView) view(R.id.provider_list), 0);
    }

    /** The texts of each row of a list, joined by " | ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", Host.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    protected void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        host.settle();
    }

    /** Installs an app on the device that handles the action for the URI scheme (a dialer, maps). */
    protected static void installAppFor(String action, String scheme) throws PackageManager.NameNotFoundException {
        ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    protected static void assertShows(List<String> texts, String... expected) {
        for (String text : expected) {
            assertTrue(text + " not in " + texts, texts.contains(text));
        }
    }
}
