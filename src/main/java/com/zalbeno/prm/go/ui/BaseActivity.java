package com.zalbeno.prm.go.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.ixlato.lib.component.ui.ActivityUtils;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.service.PermissionFetchService;
import com.zalbeno.prm.go.api.service.UserFetchService;
import com.zalbeno.prm.go.bus.AuthorizationFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.DrawerIdEvent;
import com.zalbeno.prm.go.bus.DrawerItemClickEvent;
import com.zalbeno.prm.go.bus.FinishActivityEvent;
import com.zalbeno.prm.go.bus.LogoutEvent;
import com.zalbeno.prm.go.bus.api.ApiCancellationEvent;
import com.zalbeno.prm.go.model.permission.PrmPermissionHandler;
import com.zalbeno.prm.go.salesforce.SalesforceActionBarActivity;
import com.zalbeno.prm.go.utils.PreferenceUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import timber.log.Timber;

/**
 * This is the over-arching base-activity to be used by all Activities.
 */
public abstract class BaseActivity extends SalesforceActionBarActivity {
    /**
     * For simple logging in Timber.
     * Log format: %TAG% %msg%
     *
     * @param msg The info to log.
     */
    public static void logPermission (String msg) {
        // GROUP_PERMISSIONS is a compile-time constant, so it can be read here even though it is
        // declared below.
        Timber.d(BaseActivity.GROUP_PERMISSIONS + " %s", msg);
    }

    /**
     * Also used as the calling tag for the permission fetch and for cancelling it, so log lines
     * and API requests share the same group name.
     */
    public static final String GROUP_PERMISSIONS = "permissions";
    private static final String EXTRA_SHOWING_HOME_AS_UP = "showing_home_as_up";
    private static final String EXTRA_PAUSED = "paused";

    /**
     * Drawer ID.
     * Read from the launching intent, or from setDrawerPosition() when the intent has none.
     */
    private int mDrawerPos;

    /**
     * Gates drawer clicks and deauthorization logouts. Every BaseActivity stays on the bus until
     * onDestroy, so activities further back in the stack still get events and must ignore them
     * while paused.
     */
    protected boolean mPaused;

    /**
     * Assigned in onCreate; the fragment helpers below must not run before that.
     */
    protected FragmentManager mFragmentManger;

    /**
     * This can be used by sub-classes.
     * <p/>
     * Toolbar is always optional.
     */
    @InjectView (R.id.toolbar)
    @Optional
    Toolbar mToolbar;

    @InjectView (R.id.toolbar_progress)
    @Optional
    SmoothProgressBar mProgress;

    /**
     * Headless fragment. Used to manage async tasks (API) over config changes.
     */
    protected ApiFragment mHeadlessFrag;

    /**
     * Drawer is always optional.
     */
    @InjectView (R.id.drawer_layout)
    @Optional
    DrawerLayout mDrawerLayout;

    private Handler mHandler;

    protected RestClient mRestClient;

    private boolean mShowingHomeAsUp;

    /**
     * Only the size matters: it counts outstanding showProgress(true) calls. Created at the end of
     * onCreate, so showProgress must not be called from setView or earlier.
     */
    private Queue<Integer> mProgressQueue;

    /**
     * A set on which fragments in this activity can "register" interest in a back-press.
     * <p/>
     * The callback can return 'true' if it has consumed the back-press, or false if it
     * does not wish to consume it. The super back-press is only called when the last
     * listener visited returns false.
     */
    private Set<OnBackPressedListener> mBackPressedQueue;

    /**
     * Optional drawer toggle; only created when the layout has a drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.inject, which looks the optional views up in the content
        // set here.
        setView();
        ButterKnife.inject(this); // if using Butterknife, this will set most of the Views for use
        mHandler = new Handler();
        // Runs before the toolbar and drawer setup, so mShowingHomeAsUp already holds its restored
        // value.
        restoreFromSavedState(savedInstanceState);
        BusProvider.register(this); // For lifecycle + BaseActivity.
        mFragmentManger = getSupportFragmentManager();
        if (mToolbar != null) {
            // Must happen before setupDrawerLayout, which reads getSupportActionBar() to enable
            // the home button.
            this.setSupportActionBar(mToolbar);
        }
        setupDrawerLayout();
        mProgressQueue = new PriorityQueue<>();
    }

    /**
     * Called with the Salesforce client. Credentials are stored and resume() runs only when the
     * client is non-null.
     */
    @Override
    public void onResume (RestClient client) {
        // Keeping reference to rest client
        mRestClient = client;
        if (mRestClient != null) {
            // Save the auth token for later
            String authToken = mRestClient.getAuthToken();
            String instanceUrl = mRestClient.getClientInfo().getInstanceUrlAsString();
            PreferenceUtils.setAuthToken(this, authToken);
            PreferenceUtils.setInstanceUrl(this, instanceUrl);
            // Counterpart of setIsLoggedOut(this, true) in performLogout.
            PreferenceUtils.setIsLoggedOut(this, false);
            resume();

            // If we haven't gotten permission objects, obtain them.
            if (!PreferenceUtils.hasPermissionsBeenFetched(getApplicationContext())) {
                // Cancel any existing requests
                Utils.cancelApi(GROUP_PERMISSIONS);
                Timber.d("Calling Permissions from %s", this.toString());
                new PermissionFetchService.Builder()
                        .callingTag(GROUP_PERMISSIONS)
                        .start(this);
                new UserFetchService.Builder()
                        .userId(UserAccountManager.getInstance().getCurrentUser().getUserId())
                        .start(this);
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Runs on every resume, so the drawer position is re-read from the intent and re-posted
        // each time the activity returns.
        setupDrawerPositioning();
        mPaused = false;
    }

    @Override
    public void onPause () {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        BusProvider.unregister(this); // For lifecycle + BaseActivity.
    }

    /**
     * This will be called right after onCreate() and right after onRestoreInstanceState().
     *
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a drawer in the layout there is no toggle, so it is skipped.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled = true;
        // Pass the event to ActionBarDrawerToggle, if the drawer is enabled
        if (mShowingHomeAsUp || mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // true consumes the click; false falls through to super.
                    if (homeClicked()) {
                        return handled;
                    }
                    break;
                default:
                    break;
            }

            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * If hiding or showing, it is entirely instance specific. Call this if you want
     * to hide menu items, or show them.
     *
     * @param shouldShow
     */
    private void toggleMenuItemVisibility (Menu menu, boolean shouldShow) {
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(shouldShow);
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SHOWING_HOME_AS_UP, mShowingHomeAsUp);
        outState.putBoolean(EXTRA_PAUSED, mPaused);
        // "drawer_pos" is the same key as the intent extra and must match restoreFromSavedState
        // and obtainDrawerPosFromBundle.
        outState.putInt("drawer_pos", mDrawerPos);
    }

    /**
     * Restores the position and other member fields after a config change.
     *
     * @param savedInstanceState
     */
    private void restoreFromSavedState (Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mShowingHomeAsUp = savedInstanceState.getBoolean(EXTRA_SHOWING_HOME_AS_UP);
            mPaused = savedInstanceState.getBoolean(EXTRA_PAUSED);
            mDrawerPos = savedInstanceState.getInt("drawer_pos");
        }
    }

    private void invalidateProgress () {
        if (mProgress != null) {
            // Visible while at least one showProgress(true) has not been matched by a
            // showProgress(false).
            boolean show = mProgressQueue.size() != 0;

            // Always go straight to visibility, then if needed the
            // additional animation.
            mProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                mProgress.progressiveStart();
                ((SmoothProgressDrawable) mProgress.getIndeterminateDrawable()).start();
            }
            else {
                mProgress.progressiveStop();
                ((SmoothProgressDrawable) mProgress.getIndeterminateDrawable()).stop();
            }
        }
    }

    /**
     * Call this to show the progress bar. It is very generic and will be shown until all
     * API calls finish (added to queue). Obviously, if done poorly and if you don't turn
     * the bar off, it will always be visible. It must be turned off it either a success OR
     * failure occurs.
     *
     * @param show Whether or not to show the progress bar.
     */
    public void showProgress (boolean show) {
        if (show) {
            // The value only grows the queue by one; it is not read back. Example: show, show,
            // hide leaves size 1, so the bar stays visible.
            mProgressQueue.add(mProgressQueue.size() + 1); // this can be any arbitrary number
        }
        else if (mProgressQueue.size() > 0) { // prevents repetitive removal
            mProgressQueue.remove();
        }

        invalidateProgress();
    }

    public int getCurrentDrawerPosition () {
        return mDrawerPos;
    }

    /**
     * Use this to attach the drawer ID to an intent, so that another activity knows of your drawer
     * position and will show a selected item accordingly.
     *
     * @param intent Intent to attach a drawer ID
     * @param drawerPos The drawer ID
     */
    public static void attachDrawerPositionToIntent (Intent intent, int drawerPos) {
        intent.putExtra("drawer_pos", drawerPos);
    }

    /**
     * Auto called if you use {@link #attachDrawerPositionToIntent(android.content.Intent, int)}.
     *
     * @param intent The intent to use to obtain your drawer position.
     */
    protected void detachDrawerPositionFromIntent (Intent intent) {
        // if has, set and use in the setup
        if (intent != null && intent.hasExtra("drawer_pos")) {
            // A negative extra leaves mDrawerPos unchanged.
            int drawer = intent.getIntExtra("drawer_pos", -1);
            if (drawer >= 0) {
                mDrawerPos = drawer;
            }
        }
        else {
            // With no extra the position becomes -1, which makes setupDrawerPositioning fall back
            // to setDrawerPosition(). A position restored from saved state is replaced in this
            // case.
            mDrawerPos = -1;
        }
    }

    /**
     * Will obtain an position to select in the Navigation Drawer.
     */
    private void getDrawerPositionFromIntent () {
        detachDrawerPositionFromIntent(getIntent());
    }

    /**
     * Sets up mDrawerToggle if the layout has a drawer. Without a drawer, only the
     * status bar color is set on Lollipop or greater.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setupDrawerLayout () {
        // Protected, but called from onCreate; the null check on mDrawerToggle keeps repeat calls
        // from attaching a second listener.
        if (mDrawerLayout != null) {
            mDrawerLayout.setStatusBarBackground(R.color.color_primary_dark);
            // enable ActionBar app icon to behave as action to toggle nav drawer
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }

            if (mDrawerToggle == null) {
                mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                        mDrawerLayout,                    /* DrawerLayout object */
                        R.string.drawer_open,        /* "open drawer" description */
                        R.string.drawer_close        /* "close drawer" description */
                ) {

                    /** Called when a drawer has settled in a completely closed state. */
                    public void onDrawerClosed (View view) {
                        super.onDrawerClosed(view);
                        // Re-runs onPrepareOptionsMenu so menu items can track the drawer state.
                        invalidateOptionsMenu();
                    }

                    /** Called when a drawer has settled in a completely open state. */
                    public void onDrawerOpened (View drawerView) {
                        super.onDrawerOpened(drawerView);
                        invalidateOptionsMenu();
                    }
                };
                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }
        }
		else { // if we are running lollipop or greater, color the status bar
            // setStatusBarColor exists only on Lollipop and later; the @TargetApi annotation
            // relies on this check.
            if (Utils.isLollipopOrGreater()) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.ev_blue_dark));
            }
        }
    }

    /**
     * Determines the drawer position, falling back to {@link #setDrawerPosition()}, and
     * posts it on the bus so the drawer can select it.
     */
    protected void setupDrawerPositioning () {
        getDrawerPositionFromIntent();
        // if we did not get from intent and it was not saved, default position
        if (mDrawerPos < 0) {
            // The subclass default is used whenever the intent supplied none.
            mDrawerPos = setDrawerPosition();
        }

        // Delayed call to force the call:
        // This is for when you clicked a drawer item and set a selection; but you went
        // to a non-implemented page or decided not to go there; so you had to manually
        // reset the position of the drawer highlighting.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run () {
                // Posted on the default EventBus instance directly rather than through
                // BusProvider.
                EventBus.getDefault().post(new DrawerIdEvent(mDrawerPos));
            }
        }, 250);
    }

    /**
     * Forces the navigation icon in the toolbar to be an arrow icon instead of home icon.
     * Use if you don't use the floating action button at all.
     */
    public void showHomeAsUp () {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
            // Set only when a toolbar exists; it is what makes onOptionsItemSelected skip the
            // drawer toggle.
            mShowingHomeAsUp = true;
        }
    }

    /**
     * Sets a custom home-as-up image.
     *
     * @param iconRes Integer resource of the new img. Will do nothing if <b>less than or equal to zero</b>.
     */
    public void setNavigationIcon (@DrawableRes int iconRes) {
        // iconRes <= 0 is protected. Can't set the res.
        if (iconRes > 0 && mToolbar != null) {
            mToolbar.setNavigationIcon(iconRes);
        }
    }

    public Toolbar getToolbar () {
        return mToolbar;
    }

    /**
     * The subclass should override this and pass back their respective
     * <code>R.id</code> reference; so that the code can bind to it accordingly.
     *
     * @return The newly created ID, should be the same ID used when determining position.
     */
    protected abstract int setDrawerPosition ();

    protected abstract void setView ();

    /**
     * A missing key sets -1, which setupDrawerPositioning treats as no position. A null bundle
     * leaves the position unchanged.
     */
    protected void obtainDrawerPosFromBundle (Bundle extras) {
        if (extras != null) {
            mDrawerPos = extras.getInt("drawer_pos", -1);
        }
    }

    /**
     * Return true to consume the home click; false passes it to the superclass.
     */
    protected abstract boolean homeClicked ();

    // subclass based callbacks
    protected abstract void resume ();

    /**
     * Child drawer item click.
     */
    public void onEventMainThread (DrawerItemClickEvent event) {
        // Ignored while paused so that only the foreground activity reacts to a drawer click.
        if (!mPaused) {
            FragmentDrawer.DrawerItem item = event.getItem();
            if (item != null) {
                // If the user is on the same location and clicks the same button, just close the drawer.
                if (item.getId() == event.getCurrentItemId()) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                else {
                    // A different item was selected
                    mDrawerLayout.closeDrawer(Gravity.START);
                    Intent intent = null;
                    switch (item.getId()) {
                        case 9995: // health systems
                            intent = ActivityPractices.getLaunchIntent(this, item.getId());
                            break;
                        case 9994: // territories tree
                            intent = new Intent(this, ActivityTerritoriesMain.class);
                            break;
                        case 9999: // home
                            intent = new Intent(this, ActivityHome.class);
                            // If you clicked on home, you can use clear top as you are returning to the root
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case 9990: // logout
                            showLogoutDialog();
                            break;
                        case 9299: // revoke token
                            revokeTokenAccess();
                            break;
                        case 9998: // health providers
                            intent = new Intent(this, ActivityProvidersMain.class);
                            break;
                        case 9996:
                            break;
                        case 9199: // api test
                            new AlertDialog.Builder(this)
                                    .setTitle("Api Test")
                                    .setMessage("Set null")
                                    .setPositiveButton("Null", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick (DialogInterface dialog, int which) {
                                            ZalbenoApi.shouldBeNull = true;
                                        }
                                    })
                                    .setNegativeButton("Normal", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick (DialogInterface dialog, int which) {
                                            ZalbenoApi.shouldBeNull = false;
                                        }
                                    })
                                    .show();
                            break;
                        case 9989: // feedback
                            Intent feedbackIntent = new Intent(this, ActivityFeedback.class);
                            startActivity(feedbackIntent);
                            // Returns before the fade and before FinishActivityEvent, so the
                            // current activity stays under the feedback screen.
                            return;
                        default:
                            Toast.makeText(this, "Not implemented yet.", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Cases that open a dialog or do nothing leave intent null and keep this
                    // activity open.
                    if (intent != null) {
                        startActivity(intent);
                        // Fade between activities.
                        overridePendingTransition(R.anim.alpha_from_none, R.anim.alpha_to_none);

                        // Post an event to the bus that anybody can receive.
                        // Any activities that are subscribed will close.
                        BusProvider.post(new FinishActivityEvent());
                    }
                }
            }

        }
    }

    public void onEventMainThread (FinishActivityEvent event) {
        if (event != null) {
            finish();
        }

    }

    public void onEventMainThread (AuthorizationFailureEvent afe) {
        // The paused check means only the foreground activity performs the logout, not every
        // activity in the stack.
        if (afe != null && afe.isDeauthorized() && !mPaused) {
            // If we deauthorized on accident or for some reason,
            // be sure that the user is not logged in, esp since they deauthorized us.
            // this is safe to do for both Accidents and "actual" content.
            performLogout();
        }

    }

    public void onEventMainThread (ApiCancellationEvent event) {
        if (event != null) {
            showProgress(false); // turn off any progress bars for cancellation
        }
    }

    /**
     * Implement to allow a custom back-press.
     */
    public interface OnBackPressedListener {
        public boolean onBackPressed ();
    }

    /**
     * Fragments should call this if they want to have the ability to hook a back-press.
     */
    public void addBackPressListener (OnBackPressedListener listener) {
        // Created lazily; while it is null onBackPressed goes straight to super.
        if (mBackPressedQueue == null) {
            mBackPressedQueue = new HashSet<OnBackPressedListener>();
        }
        // A set, so adding the same listener twice keeps one entry.
        mBackPressedQueue.add(listener);
    }

    /**
     * Fragments should call if they no longer wish to have the ability of hooking a back-press. I.e., they pause or destroy.
     * <p/>
     * <b>Note</b>: Attempting to remove a listener that is not currently in the queue will not alter the queue.
     *
     * @param listener The listener to remove if it is in the queue
     */
    public void removeBackPressListener (OnBackPressedListener listener) {
        if (mBackPressedQueue != null && mBackPressedQueue.contains(listener)) {
            mBackPressedQueue.remove(listener);
        }
    }

    @Override
    public void onBackPressed () {
        // Iterate the set telling each listener to process a back press.
        // The super back-press is called if the last listener did not consume it.
        if (mBackPressedQueue != null) {
            // Every listener is called; only the result of the last one visited in set order
            // decides. An empty set leaves shouldCallback true and calls super.
            Timber.d("Back pressed. Set size: %d", mBackPressedQueue.size());
            boolean shouldCallback = true;
            for (OnBackPressedListener listener : mBackPressedQueue) {
                if (!listener.onBackPressed()) {
                    shouldCallback = true;
                }
                else {
                    shouldCallback = false;
                }
            }

            if (shouldCallback) {
                super.onBackPressed();
            }
        }
        else { // default
            super.onBackPressed();
        }
    }

    /**
     * This is for use if you use a drawer. Show this dialog when a logout is called.
     */
    private void showLogoutDialog () {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_confirmation_title)
                .setMessage(R.string.logout_confirmation_message)
                .setNegativeButton(R.string.action_cancel, null) // dismiss only
                .setPositiveButton(R.string.action_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        performLogout();
                    }
                })
                .show();
    }

    private void performLogout () {
        // Notify subscribers of the logout
        BusProvider.post(new LogoutEvent());

        // Clear out OAuth 2.0 data.
        SalesforceSDKManager.getInstance().logout(this, true);
        AnalyticsHelper.sendLogoutEvent(this);
        PreferenceUtils.setIsLoggedOut(this, true);
        AnalyticsHelper.appOpenTracked(this, false);

        // Clear out the permissions
        PrmPermissionHandler.clearDeletePermissions(getApplicationContext());
        // Post the finish event.
        BusProvider.post(new FinishActivityEvent(true));
    }

    private void revokeTokenAccess () {
    }

    protected Fragment findFragmentByTag (String tag) {
        return mFragmentManger.findFragmentByTag(tag);
    }

    /**
     * Attaches fragment if it is not already attached; e.g., if it is detached.
     * This method does <b>NOT</b> replace any fragments already attached. It requires that
     * you call this method after {@link #findFragmentByTag(String)} or one of the replace
     * fragment methods; then use the result of those methods.
     *
     * @param frag The fragment to attach!
     */
    protected void attemptToAttachFragment (Fragment frag) {
        // Null is ignored, and an already added fragment is left as it is.
        if (frag != null && !frag.isAdded()) {
            mFragmentManger.beginTransaction()
                    .attach(frag)
                    .commit();
        }
    }

    @Deprecated
    protected void displayFragment (android.support.v4.app.Fragment fragment, boolean animate) {
        FragmentTransaction transaction = mFragmentManger.beginTransaction();
        if (animate) {
            setAnimation(transaction);
        }
        // Adds rather than replaces, so fragments already in the container stay underneath.
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Deprecated
    protected void displayFragment (android.support.v4.app.Fragment fragment, String tag, boolean animate) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (animate) {
            setAnimation(transaction);
        }
        transaction.add(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    private FragmentTransaction setAnimation (FragmentTransaction transaction) {
        // Order: enter, exit, pop enter, pop exit.
        transaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
        );
        return transaction;
    }

    /**
     * Use to remove a fragment on the activity's fragment container.
     *
     * @param fragmentToRemove
     */
    public void removeFragment (Fragment fragmentToRemove) {
        ActivityUtils.removeFragment(mFragmentManger, fragmentToRemove);
    }

    public void replaceFragment (Fragment newFragment, boolean addToBackStack) {
        ActivityUtils.replaceFragment(mFragmentManger, newFragment, addToBackStack);
    }

    public void replaceFragment (Fragment newFragment, String tag, boolean addToBackStack) {
        ActivityUtils.replaceFragment(mFragmentManger, newFragment, tag, addToBackStack);
    }

    public void replaceFragment (Fragment newFragment, String tag, boolean addToBackStack, boolean animate) {
        ActivityUtils.replaceFragment(mFragmentManger, newFragment, tag, addToBackStack, animate);
    }

    public void replaceFragment (int containerId, Fragment newFragment, String tag, boolean addToBackStack, boolean animate,
                                 int enterAnimIndex, int exitAnimIndex, int enterPopAnimIndex, int exitPopAnimIndex) {
        ActivityUtils.replaceFragment(mFragmentManger, containerId, newFragment, tag, addToBackStack, animate, enterAnimIndex,
                exitAnimIndex, enterPopAnimIndex, exitPopAnimIndex);
    }

    public void addFragment (Fragment newFragment, boolean addToBackStack) {
        ActivityUtils.addFragment(mFragmentManger, newFragment, addToBackStack);
    }

    public void addFragment (Fragment newFragment, String tag, boolean addToBackStack) {
        ActivityUtils.addFragment(mFragmentManger, newFragment, tag, addToBackStack);
    }

    public void addFragment (Fragment newFragment, String tag, boolean addToBackStack, boolean animate) {
        ActivityUtils.addFragment(mFragmentManger, newFragment, tag, addToBackStack, animate);
    }

    public void addFragment (int containerId, Fragment newFragment, String tag, boolean addToBackStack, boolean animate,
                             int enterAnimIndex, int exitAnimIndex, int enterPopAnimIndex, int exitPopAnimIndex) {
        ActivityUtils.addFragment(mFragmentManger, containerId, newFragment, tag, addToBackStack, animate, enterAnimIndex,
                exitAnimIndex, enterPopAnimIndex, exitPopAnimIndex);
    }

    public void popBackStack () {
        mFragmentManger.popBackStack();
    }

    /**
     * <p/>
     * Gets reference or creates a headless fragment allowing the management of async tasks.
     * This should be called early in the lifecycle; and you can get a reference to it
     * anywhere once it exists. Call this method as early as you can in {@link #onCreate(android.os.Bundle)}.
     * <p/>
     * <b>NOTE</b>: If you call this after {@link #onCreate(android.os.Bundle)} is called, there is the possibility
     * that you will get a null reference.
     *
     * @param group A group name to add to the headless fragment
     */
    protected void addHeadlessFragment (String group) {
        // The tag must match the one used in add() below, or a retained instance would not be
        // found and a second one would be added.
        mHeadlessFrag = (ApiFragment) getSupportFragmentManager().findFragmentByTag("ApiFragment");
        // If the Fragment is non-null, then it is being retained over a configuration change.
        if (mHeadlessFrag == null) {
            mHeadlessFrag = ApiFragment.newInstance(group);
            // Added with no container, so it has no view.
            getSupportFragmentManager().beginTransaction().add(mHeadlessFrag, "ApiFragment").commit();
        }
        else {
            // Retained across a configuration change: the group is added to the existing instance
            // instead of creating a new one.
            mHeadlessFrag.addGroup(group);
        }
    }

}
