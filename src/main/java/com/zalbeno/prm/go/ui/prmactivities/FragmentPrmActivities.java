/*
 * Shows a paged, searchable and filterable list of custom activities for one PrmActivityHost, with
 * a spinner that picks the activity type. Every change of spinner, filter, lifecycle or screen
 * result rebuilds mQueryParams with invalidatePageParameters and then calls fetchActivityData.
 * That starts a fetch service tagged with TAG. The results come back through the bus handlers
 * onEventMainThread, which fill or prune the adapter and update the empty view. Type-keyed maps
 * hold the filter providers and the last fetched page for each type, and both survive state
 * saving. Typing in the search box is debounced through a Handler, and the adapter calls back into
 * performRemoteFilter for server-side matches. Long clicks open an action mode for bulk close or
 * delete.
 */
package com.zalbeno.prm.go.ui.prmactivities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.service.PrmCustomActivityFetchService;
import com.zalbeno.prm.go.api.service.SendPrmCustomActivityService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.CreateNewActivityEvent;
import com.zalbeno.prm.go.bus.PrmActivityAlteredFromAlertsEvent;
import com.zalbeno.prm.go.bus.ReloadAlertsEvent;
import com.zalbeno.prm.go.bus.api.PrmActivityApiEvent;
import com.zalbeno.prm.go.bus.api.PrmActivityListFetchEvent;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.activities.DueDateFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.list.PrmCustomActivityAdapter;
import com.zalbeno.prm.go.model.activities.PrmActivityActionType;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.model.permission.PrmPermissionHandler;
import com.zalbeno.prm.go.ui.ActivityFilter;
import com.zalbeno.prm.go.ui.ActivityFilterPrmActivity;
import com.zalbeno.prm.go.ui.ActivityHome;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.BaseFragment;
import com.zalbeno.prm.go.ui.custom.ActivityPrmCustomActivityViewer;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.recylcer.LargeDivierItemDecoration;
import com.zalbeno.prm.go.widget.recylcer.PrmRecyclerView;
import com.zalbeno.prm.go.widget.recylcer.RecyclerViewScrollDetector;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class FragmentPrmActivities extends BaseFragment implements IApiResult, SearchView.OnQueryTextListener, View.OnClickListener, SearchView.OnCloseListener, RecyclerItemClickSupport.OnItemLongClickListener, PrmCustomActivityAdapter.PrmActivitySearchCallback, PrmCustomActivityAdapter.OnContextMenuClickListener, PrmCustomActivityAdapter.OnItemClickListener {
    public static final String TAG_DUPLICATES = "Duplicate Debug: ";
    /**
     * Serves as the calling tag for every fetch and send service, for the headless fragment key
     * and for Utils.cancelApi. Bus events are accepted only when isCaller(TAG) matches.
     */
    public static final String TAG = FragmentPrmActivities.class.getName();
    private static final String EXTRA_CONSUME_HOME_READY = "consume_home_ready";
    private static final String EXTRA_FILTER_PROV_MAP = "filter_provider_map";
    private static final String EXTRA_PRM_ACTIVITIES = "prm_activities_map";
    private static final String EXTRA_CURRENT_POS = "current_pos";
    private static final String EXTRA_DATA_FETCHED_ON_START = "data_fetched_on_start";
    private static final String EXTRA_REFRESH_ON_RESUME = "refresh_on_resume";
    private static final String EXTRA_STATE_IS_SAVED = "state_is_saved";
    /**
     * Debounce delay in milliseconds between the last keystroke and the adapter filter run.
     */
    private static final long SEARCH_DELAY = 400L;
    /**
     * Ion request group for remote searches, so each new search can cancel the requests of the
     * previous one.
     */
    private static final String GROUP_SEARCHING = "search_group";

    @InjectView(R.id.tasks_list)
    PrmRecyclerView mActivityList;
    @InjectView(R.id.activities_spinner)
    Spinner mSpinnerOptions;
    @InjectView(R.id.empty_view_tv)
    TextView mEmptyViewTv;
    @InjectView(R.id.empty_view_card)
    CardView mEmptyViewCard;
    @InjectView(R.id.activities_spinner_host)
    FrameLayout mSpinnerHost;
    private boolean mIsSearching;
    private boolean mFilterApplied;
    private MenuItem mMenuItemFilter;
    private MenuItem mMenuItemSearch;
    private PrmCustomActivityAdapter mAdapter;
    private Handler mSearchHandler;
    private SearchRunnnable mSearchRunnable;
    /**
     * Maps an activity type (the spinner item's activityType) to the filter providers chosen for
     * it on the filter screen. It is saved and restored across instance state.
     */
    private HashMap<Integer, ArrayList<FilterProvider>> mProviderActivityTypeMap;
    private PrmActivityHost mPrmActivityHost;
    /**
     * Query parameters for the next fetch. invalidatePageParameters rebuilds them from the current
     * type's providers, and performRemoteFilter adds the "q" search term.
     */
    private Map<String, String> mQueryParams;
    private SpinnerAdapter mSpinnerAdapter;
    private AdapterView.OnItemSelectedListener mSpinnerCallback;
    private Animator mAnimator;
    /**
     * Set true at animator start and false on end or cancel. animateSpinner uses it to cancel a
     * running slide before it starts a new one.
     */
    private boolean isAnimating;
    private boolean isAnimated;
    /**
     * Last spinner position handled by mSpinnerCallback. The callback ignores a selection equal to
     * it, so restoring the same position causes no refetch.
     */
    private int mCurrentPos;
    /**
     * Snapshot of the adapter's items, taken after each fetch and at state saving.
     * setupRecyclerView re-adds it when the view is recreated.
     */
    private ArrayList<IPrmCustomActivity> mPrmActivities;
    /**
     * Activity type mapped to the most recently fetched page for that type. Each fetch replaces
     * the entry rather than adding to it. invalidateAdapter refills an empty list from it.
     */
    private HashMap<Integer, ArrayList<IPrmCustomActivity>> mPrmActivityMap;
    private SearchView mSearchView;
    private boolean mClearCurrentList;
    /**
     * Drives two behaviours from list scrolling. Scroll direction slides the spinner host in or
     * out, and reaching the end loads the next page.
     */
    private RecyclerViewScrollDetector mScrollListener = new RecyclerViewScrollDetector() {
        @Override
        public void scrollCallback(boolean isScrollingUp) {
            // When the detector reports scrolling up, animateSpinner(false) slides the spinner
            // host away. Otherwise it slides back into place.
            animateSpinner(!isScrollingUp);
        }

        @Override
        public void onLoadMore(int currentPage) {
            // Paging goes through the headless fragment registered under TAG, which tracks whether
            // more pages exist and the next page URL. The request sets no query map and no clear
            // flag, so the list fetch handler appends the new page to the current items.
            if (mHeadlessFrag != null && mHeadlessFrag.isMoreContentAvailable(TAG)) {
                String url = mHeadlessFrag.getNextUrl(TAG);
                IPrmCustomActivity activity = getEmptyPrmActivity();
                new PrmCustomActivityFetchService.Builder()
                        .prmActivity(activity)
                        .url(url)
                        .callingTag(TAG)
                        .start(mActivity);
                showProgress(true);
            }
        }
    };
    /**
     * Reset to false in onPause. The HomeReadyEvent handler then fetches at most once while the
     * list is empty and sets it back to true.
     */
    private boolean mConsumeHomeReady;
    /**
     * Set true after the first successful list fetch. onStart then skips its initial fetch, for
     * example when returning from another screen with state kept.
     */
    private boolean mDataFetchedOnStart;
    /**
     * Set when a RemoveFilterEvent asks for a deferred refresh. onResume performs the refetch and
     * clears it.
     */
    private boolean mRefreshOnResume;

    public FragmentPrmActivities() {
    }

    public static FragmentPrmActivities newInstance(PrmActivityHost prmActivityHost) {
        FragmentPrmActivities frag = new FragmentPrmActivities();
        Bundle b = new Bundle();
        // The same "prm_activity_host" key is read in onCreate and written in onSaveInstanceState.
        b.putParcelable("prm_activity_host", prmActivityHost);
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        setHasOptionsMenu(true);

        if (args != null) {
            mPrmActivityHost = args.getParcelable("prm_activity_host");
        }

        // Saved state takes precedence over the arguments for the host. mConsumeHomeReady defaults
        // to true when the key is absent, so a restored fragment does not react to HomeReadyEvent
        // until it has been paused.
        if (savedInstanceState != null) {
            mPrmActivityHost = savedInstanceState.getParcelable("prm_activity_host");
            mFilterApplied = savedInstanceState.getBoolean("filter_applied", false);
            mConsumeHomeReady = savedInstanceState.getBoolean(EXTRA_CONSUME_HOME_READY, true);
            mProviderActivityTypeMap = (HashMap<Integer, ArrayList<FilterProvider>>) savedInstanceState.getSerializable(EXTRA_FILTER_PROV_MAP);
            mPrmActivityMap = (HashMap<Integer, ArrayList<IPrmCustomActivity>>) savedInstanceState.getSerializable(EXTRA_PRM_ACTIVITIES);
            if (savedInstanceState.containsKey("prm_activities")) {
                mPrmActivities = savedInstanceState.getParcelableArrayList("prm_activities");
            }
            mCurrentPos = savedInstanceState.getInt(EXTRA_CURRENT_POS, 0);
            mDataFetchedOnStart = savedInstanceState.getBoolean(EXTRA_DATA_FETCHED_ON_START);
            mRefreshOnResume = savedInstanceState.getBoolean(EXTRA_REFRESH_ON_RESUME);
        }

        // Registers the headless fragment under TAG that the scroll listener later queries for
        // paging state.
        addHeadlessFragment(TAG);
        mSearchHandler = new Handler();
        mSearchRunnable = new SearchRunnnable();
        mSpinnerCallback = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                logActivity("%s Spinner callback called...", TAG_DUPLICATES);
                // Selections at the already handled position are dropped. This covers the
                // programmatic setSelection made when the view is recreated.
                if (position != mCurrentPos) {
                    logActivity("%s Spinner callback NOT consumed...", TAG_DUPLICATES);
                    // Order matters. Query params are rebuilt for the newly selected type before
                    // fetchActivityData reads them. That type is read from the spinner itself
                    // rather than from mCurrentPos, so updating mCurrentPos last is harmless.
                    invalidatePageParameters();
                    invalidateSearch();
                    invalidateFilterIcon();
                    invalidateEmptyViewText();
                    fetchActivityData(true);
                    mActivity.invalidateOptionsMenu();
                    // Resets the paging detector so that load-more counting starts again for the
                    // new type's list.
                    mScrollListener.invalidateScrollListener();
                    mCurrentPos = position;
                    mPrmActivityHost.sendGoogleAnalyticsActivitiesScreenView(mActivity, getCurrentlySelectedActivityType());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        // Created only when missing, so maps restored from saved state are kept.
        if (mQueryParams == null) {
            mQueryParams = new HashMap<>();
        }
        if (mProviderActivityTypeMap == null) {
            mProviderActivityTypeMap = new HashMap<>();
        }
        if (mPrmActivityMap == null) {
            mPrmActivityMap = new HashMap<>();
        }
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s CREATE~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_prm_activities, container, false);
        ButterKnife.inject(this, v);
        // The adapter must exist before the spinner is set up. Setting the spinner selection can
        // end in a fetch through mSpinnerCallback, and fetchActivityData clears mAdapter.
        setupRecyclerView();
        setupSpinner();
        mActivityList.addOnScrollListener(mScrollListener);
        FabUtils.setFabPadding(mActivity, mActivityList);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int currentMenu = getCurrentlySelectedActivityType();
        // Visibility is changed only after onCreateOptionsMenu has found both items and a type is
        // selected. Types 2 and 3 show filter and search, type 1 shows search only, and type 0
        // shows neither. Any other type leaves the items as they were.
        if (currentMenu >= 0 && mMenuItemFilter != null && mMenuItemSearch != null) {
            switch (currentMenu) {
                case 2:
                case 3:
                    mMenuItemFilter.setVisible(true);
                    mMenuItemSearch.setVisible(true);
                    break;
                case 1:
                    mMenuItemFilter.setVisible(false);
                    mMenuItemSearch.setVisible(true);
                    break;
                case 0:
                    mMenuItemFilter.setVisible(false);
                    mMenuItemSearch.setVisible(false);
                    break;
            }
        }

        if (mSearchView != null) {
            int hintResId = PrmActivityUtils.getSearchQueryHintResId(currentMenu);
            // A type without a hint resource returns 0 or less and keeps the previous hint.
            // isAdded guards getString against a detached fragment.
            if (hintResId > 0 && isAdded()) {
                mSearchView.setQueryHint(getString(hintResId));
            }
        }

        FilterUtils.setFilterIcon(mMenuItemFilter, mFilterApplied);
    }

    private void invalidateFilterIcon() {
        // With an empty provider map, mFilterApplied keeps its current value and the menu is not
        // invalidated.
        if (mProviderActivityTypeMap != null && mProviderActivityTypeMap.size() > 0) {
            int currentType = getCurrentlySelectedActivityType();
            ArrayList<FilterProvider> providers = mProviderActivityTypeMap.get(currentType);
            // For example, a type that has never been filtered has no list in the map, so the icon
            // reverts to the unfiltered state.
            mFilterApplied = providers != null && FilterUtils.isFilterApplied(providers);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_prm_activity_search_filter, menu);
        mMenuItemFilter = menu.findItem(R.id.action_filter);
        mMenuItemSearch = menu.findItem(R.id.search_view);
        // The search view starts collapsed. The fragment itself receives query changes,
        // search-icon clicks and close presses.
        if (mMenuItemSearch != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItemSearch);
            mSearchView.setIconified(true);
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnSearchClickListener(this);
            mSearchView.setOnCloseListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_filter:
                int currentTab = getCurrentlySelectedActivityType();
                ArrayList<FilterProvider> filterProviders = mProviderActivityTypeMap.get(currentTab);
                // Only types 3 and 2 open the filter screen. Other types, and other menu items,
                // fall through to super. The result arrives in onActivityResult under request code
                // ActivityFilter.REQUEST_CODE_GET_IDS.
                if (currentTab == 3) {
                    Intent intent = ActivityFilterPrmActivity.getLaunchIntent(mActivity, filterProviders, null, currentTab, R.string.activity_filter_title_sort_filter);
                    startActivityForResult(intent, ActivityFilter.REQUEST_CODE_GET_IDS);
                    handled = true;
                } else if (currentTab == 2) {
                    // Only the type-2 screen is given extra filters. See
                    // getAdditionalFiltersForTasks for when that list is null.
                    Intent intent = ActivityFilterPrmActivity.getLaunchIntent(mActivity, filterProviders, getAdditionalFiltersForTasks(filterProviders), currentTab, R.string.activity_filter_title_sort_filter);
                    startActivityForResult(intent, ActivityFilter.REQUEST_CODE_GET_IDS);
                    handled = true;
                }
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up additional filter providers for Tasks only.
     *
     * @param filterProviders The filters that are already set to be sent.
     * @return The {@link ArrayList} of {@link FilterProvider}s to add as custom filters linking to the <code>filterProviders</code>
     */
    private ArrayList<FilterProvider> getAdditionalFiltersForTasks(ArrayList<FilterProvider> filterProviders) {
        // The due-date provider is returned only when no providers are saved yet for the type. In
        // that case the returned list holds just that one provider. When filterProviders is
        // non-null, the method returns null.
        ArrayList<FilterProvider> additionalFilters = null;
        DueDateFilterProvider dueDatefilterProvider = DueDateFilterProvider.newInstance(mActivity);
        if (filterProviders == null) {
            filterProviders = new ArrayList<>();
            filterProviders.add(0, dueDatefilterProvider);
            additionalFilters = filterProviders;
        }
        return additionalFilters;
    }

    private void setupRecyclerView() {
        // The adapter outlives the view and is created only once. A recreated view reattaches the
        // same adapter and its items.
        if (mAdapter == null) {
            mAdapter = new PrmCustomActivityAdapter(mActivity, mPrmActivityHost, this, this);
            mAdapter.setOnContextMenuClickListener(this);
        }
        mActivityList.setAdapter(mAdapter);
        mActivityList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mActivityList.setLayoutManager(layoutManager);
        mActivityList.setItemAnimator(new DefaultItemAnimator());
        mActivityList.addItemDecoration(new LargeDivierItemDecoration(mActivity));
        // Long clicks go through RecyclerItemClickSupport, while plain clicks and context-menu
        // clicks come from the adapter's own callbacks passed at construction.
        RecyclerItemClickSupport clickSupport = RecyclerItemClickSupport.addTo(mActivityList);
        clickSupport.setOnItemLongClickListener(this);

        // The scroll detector needs the layout manager to compute positions for paging.
        mScrollListener.setLinearLayoutManager(layoutManager);

        // Restored items replace whatever the adapter holds. A null snapshot, meaning nothing was
        // restored, leaves the empty view untouched.
        if (mPrmActivities != null) {
            logActivity("%s Re-adding activities from a saved state...", TAG_DUPLICATES);
            int size = mPrmActivities.size();
            if (size > 0) {
                logActivity("%s Adding to adapter after setting up recyclerview", TAG_DUPLICATES);
                addItemsToAdapter(mPrmActivities, true, true);
                hideEmptyView();
            } else {
                showEmptyView();
            }
        }
    }

    private void setupSpinner() {
        if (mSpinnerAdapter == null) {
            mSpinnerAdapter = new SpinnerAdapter(mActivity);
        }
        mSpinnerOptions.setAdapter(mSpinnerAdapter);
        // The listener is removed before the saved position is restored, so the restore is not
        // treated as a user choice. It is reattached right after, because it was always set to
        // null on this path.
        if (mCurrentPos > -1) {
            mSpinnerOptions.setOnItemSelectedListener(null);
            mSpinnerOptions.setSelection(mCurrentPos);
        }
        if (mSpinnerOptions.getOnItemSelectedListener() == null) {
            mSpinnerOptions.setOnItemSelectedListener(mSpinnerCallback);
        }
    }

    private void animateSpinner(boolean show) {
        // A slide that is still running is cancelled first, so two animators never fight over
        // translationY.
        if (mAnimator != null && isAnimating) {
            mAnimator.cancel();
        }

        //Do the Spinner Animation
        int height = mSpinnerHost.getHeight();
        mAnimator = null;
        if (show) {
            isAnimated = true;
            mAnimator = ObjectAnimator.ofFloat(mSpinnerHost, "translationY", 0);
        } else {
            isAnimated = false;
            // Hiding moves the host up by its own height. For example, a 120 px host ends at
            // translationY -120 and sits just above its normal position.
            mAnimator = ObjectAnimator.ofFloat(mSpinnerHost, "translationY", -height);
        }

        mAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the fetch ensures the result and failure events are delivered to this
        // fragment.
        BusProvider.register(this);
        // The first start fetches immediately. Later starts rely on the adapter that is kept, on
        // onResume and on result codes.
        if (!mDataFetchedOnStart) {
            invalidateEmptyView();
            invalidateEmptyViewText();
            invalidatePageParameters();
            fetchActivityData(true);
        }

        // The spinner is always slid back into view on start, in case it was hidden by scrolling
        // before the fragment stopped.
        animateSpinner(true);
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s START~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("TEST: Fragment: " + this.toString());
        invalidateFilterIcon();
        invalidateEmptyViewText();
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s Resumed : %s~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES, this.toString());

        if (mPrmActivityHost != null) {
            mPrmActivityHost.sendGoogleAnalyticsActivitiesScreenView(mActivity, getCurrentlySelectedActivityType());
        }

        // A deferred refresh, requested with RemoveFilterEvent(false) when a viewer was opened,
        // runs once here on return.
        if (mRefreshOnResume) {
            invalidatePageParameters();
            fetchActivityData(true);
            mRefreshOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so that a HomeReadyEvent after the next resume can start a fetch again if the list
        // is empty.
        mConsumeHomeReady = false;
        // In-flight requests tagged with TAG are cancelled. Their result events would otherwise
        // arrive while the bus registration is still active until onStop.
        Utils.cancelApi(TAG);
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s PAUSED~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES);
    }

    @Override
    public void onStop() {
        super.onStop();
        mClearCurrentList = true;
        BusProvider.unregister(this);
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s STOP~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logActivity("~~~~~~~~~~~~~~~~~~~~~~~~~~~~%s DESTROY~~~~~~~~~~~~~~~~~~~~~~~~~~~~", TAG_DUPLICATES);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("filter_applied", mFilterApplied);
        outState.putBoolean(EXTRA_CONSUME_HOME_READY, mConsumeHomeReady);
        outState.putParcelable("prm_activity_host", mPrmActivityHost);
        if (mProviderActivityTypeMap != null) {
            outState.putSerializable(EXTRA_FILTER_PROV_MAP, mProviderActivityTypeMap);
        }
        if (mPrmActivityMap != null) {
            outState.putSerializable(EXTRA_PRM_ACTIVITIES, mPrmActivityMap);
        }
        // The snapshot is refreshed from the adapter so it holds every loaded page, not only the
        // last one fetched.
        mPrmActivities = mAdapter.getAllItems();
        if (mPrmActivities != null) {
            outState.putParcelableArrayList("prm_activities", mPrmActivities);
        }
        outState.putBoolean(EXTRA_STATE_IS_SAVED, true);
        outState.putInt(EXTRA_CURRENT_POS, mCurrentPos);
        outState.putBoolean(EXTRA_DATA_FETCHED_ON_START, mDataFetchedOnStart);
        outState.putBoolean(EXTRA_REFRESH_ON_RESUME, mRefreshOnResume);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityFilter.REQUEST_CODE_GET_IDS) {
            ArrayList<FilterProvider> filterProviders;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    filterProviders = data.getParcelableArrayListExtra("filter_providers");
                    // The filter screen may return results for a type other than the selected one.
                    // The providers are stored under the returned type, and the current type is
                    // used when the extra is missing.
                    int activityType = data.getIntExtra("prm_activity_type", getCurrentlySelectedActivityType());
                    if (filterProviders != null) {
                        mProviderActivityTypeMap.put(activityType, filterProviders);
                        invalidatePageParameters();
                        fetchActivityData(true);
                        AnalyticsHelper.sendActivityFilterAppliedEvent(mActivity, getActivityTitleByCurrentType());
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancelled filter screen leaves the providers unchanged. If the list was
                    // cleared in the meantime, it is refilled from the cached page for the current
                    // type.
                    invalidateAdapter();
                    break;
            }
            invalidateEmptyViewText();
        } else if (requestCode == 11) {
            switch (resultCode) {
                case 1518:
                    invalidatePageParameters();
                    fetchActivityData(true);
                    requestAlertsRefresh();
                    break;
                case 1519:
                    if (data != null) {
                        ArrayList<IPrmCustomActivity> activity = data.getParcelableArrayListExtra("prm_activities");
                        removeListFromAdapter(activity);
                        requestAlertsRefresh();
                    }
                    break;
            }
        } else if (requestCode == 10) {
            switch (resultCode) {
                case 1817:
                    invalidateFilterIcon();
                    invalidatePageParameters();
                    fetchActivityData(true);
                    requestAlertsRefresh();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int position, IPrmCustomActivity activity) {
        // While the action mode is open, taps toggle selection instead of opening the item. If
        // this removes the last selection, invalidateActionMode finishes the mode.
        if (mActionMode != null) {
            mAdapter.toggleSelection(position);
            invalidateActionMode();
        } else {
            Timber.d("Activity Clicked: ID-Name: %s-%s", activity.getId(), activity.getName());
            Intent intent = ActivityPrmCustomActivityViewer.getViewingLaunchIntent(mActivity, activity, mPrmActivityHost, -1);
            BaseActivity.attachDrawerPositionToIntent(intent, getCurrentDrawerPosition());
            startActivityForResult(intent, 11);
            AnalyticsHelper.sendActivityViewedEvent(mActivity, getActivityTitleByCurrentType());
            // Calls the handler directly rather than through the bus. If any filters are set, they
            // are cleared and the refresh is deferred to onResume via mRefreshOnResume.
            onEventMainThread(new RemoveFilterEvent(false));
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
        IPrmCustomActivity activity = mAdapter.getItem(position);

        // Selection mode starts only for an editable item that can be deleted or closed, and only
        // when no action mode is already open. Returning true consumes every long click, even one
        // that starts nothing.
        if (!activity.isReadOnly()) {
            if (mActionMode == null && (PrmPermissionHandler.isDeletable(activity, mActivity) || PrmActivityUtils.isActivityCloseable(activity))) {
                mAdapter.toggleSelection(position);
                mAdapter.toggleActionableItems();
                mActivity.startSupportActionMode(mActionModeCallback);
            }
        }

        return true;
    }

    private void fetchActivityData(boolean clearCurrent) {
        mClearCurrentList = clearCurrent;

        Timber.d("TEST!: Clearing current list: " + clearCurrent);
        // The list is cleared even when the network check below fails. In that case the list stays
        // empty with no fetch and no progress shown.
        if (mClearCurrentList) {
            mAdapter.clear(true);
        }

        if (Utils.checkNetworkConnection(mActivity)) {
            // Any earlier request with the same tag is cancelled, so a slower stale response
            // cannot append to the freshly cleared list.
            Utils.cancelApi(TAG);
            PrmCustomActivityFetchService.Builder serviceBuilder = (PrmCustomActivityFetchService.Builder)
                    new PrmCustomActivityFetchService.Builder()
                            .prmActivityHost(mPrmActivityHost)
                            .prmActivity(getEmptyPrmActivity())
                            .callingTag(TAG);
            if (mQueryParams != null) {
                serviceBuilder.queryMap(mQueryParams);
            }
            serviceBuilder.start(mActivity);
            logActivity("%s Fetching data...", TAG_DUPLICATES);
            showProgress(true);
        }
    }

    private void showEmptyView() {
        mEmptyViewCard.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyViewCard.setVisibility(View.GONE);
    }

    private void invalidateEmptyViewText() {
        // Make sure we've been attached to the view before trying to do anything with views...
        if (isAdded()) {
            // Searching or filtering shows the generic "none" text. Otherwise the type-specific
            // text is passed as the format argument of the host's empty-state string. Nothing
            // changes when either resource id is missing.
            if (mIsSearching || mFilterApplied) {
                mEmptyViewTv.setText(R.string.provider_empty_none);
            } else {
                int activityTypeResId = PrmActivityUtils.getEmptyStateText(getCurrentlySelectedActivityType());
                if (activityTypeResId > 0) {
                    String text = getString(activityTypeResId);
                    int resId = mPrmActivityHost.getEmptyStateStringResId();
                    if (resId > 0) {
                        String emptyText = getResources().getString(resId, text);
                        mEmptyViewTv.setText(emptyText);
                    }
                }
            }
        }
    }

    private void addItemsToAdapter(ArrayList<IPrmCustomActivity> activitiesToAdd, boolean notify, boolean clear) {
        // A null list is ignored completely, and the adapter is not cleared even when clear is
        // true.
        if (activitiesToAdd != null) {
            if (clear) {
                mAdapter.clear(notify);
            }
            int size = activitiesToAdd.size();
            for (int i = 0; i < size; i++) {
                mAdapter.addItem(activitiesToAdd.get(i), notify);
            }
        }
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        // Only failures from this fragment's own requests show a message. The empty view and the
        // progress bar are updated for any failure event.
        if (event != null && event.isCaller(TAG)) {
            if (event.getResponseCode() == 500) {
                Timber.e("ERROR: 500 occurred on PrmActivities.");
            }
            SnackUtils snack = event.attemptToShowFromErrorList(mActivity);
            if (snack != null) {
                snack.length(2750).show();
            } else {
                Utils.showGenericApiError(this);
            }
        }
        invalidateEmptyView();
        showProgress(false);
    }

    public void onEventMainThread(PrmActivityListFetchEvent event) {
        if (event != null && event.isCaller(TAG)) {
            logActivity("%s Data fetched...", TAG_DUPLICATES);
            ArrayList<IPrmCustomActivity> activitiesFetched = event.getPrmCustomActivities();
            if (activitiesFetched != null) {
                //Make sure we have cleared out any filtered items that should be replaced by the current fetched items.
                mAdapter.clearFilter(true);

                int type = getCurrentlySelectedActivityType();

                logActivity("%s Adding to recycler view after fetching. Size: %d", TAG_DUPLICATES, activitiesFetched.size());
                // The cache key comes from the first fetched item's type rather than the spinner.
                // An empty page falls back to the current type.
                if (activitiesFetched.size() > 0) {
                    type = activitiesFetched.get(0).getPrmActivityType();
                }

                // Items are appended without clearing, so a load-more page follows the existing
                // items. Fresh fetches have already cleared the adapter in fetchActivityData.
                addItemsToAdapter(activitiesFetched, true, false);
                mPrmActivityMap.put(type, activitiesFetched);
                mPrmActivities = mAdapter.getAllItems();
                mDataFetchedOnStart = true;
            }
            invalidateEmptyView();
        }
        showProgress(false);
    }

    public void onEventMainThread(ActivityHome.HomeReadyEvent event) {
        // The fetch runs only when nothing is loaded and no HomeReadyEvent has been consumed since
        // the last pause.
        if (!mConsumeHomeReady && mAdapter.getItemCount() == 0) {
            invalidatePageParameters();
            fetchActivityData(true);
            mConsumeHomeReady = true;
        }
    }

    public void onEventMainThread(PrmActivityApiEvent event) {
        if (event != null && event.isCaller(TAG)) {
            // A delete or close response carries the affected activities. They are removed locally
            // instead of refetching the list.
            if (event.getPrmCustomActivities() != null) {
                ArrayList<IPrmCustomActivity> activitiesRemoved = event.getPrmCustomActivities();
                removeListFromAdapter(activitiesRemoved);
                requestAlertsRefresh();
            }
            invalidateEmptyView();
            showProgress(false);
        }
    }

    public void onEventMainThread(CreateNewActivityEvent event) {
        // The new item starts from an empty activity of the event's type. The result returns under
        // request code 10.
        if (event != null) {
            IPrmCustomActivity activity = PrmActivityUtils.getEmptyCustomActivityByType(event.getActivityType());
            Intent intent = ActivityPrmCustomActivityViewer.getCreateLaunchIntent(mActivity, activity, mPrmActivityHost, -1);
            startActivityForResult(intent, 10);
        }
    }

    public void onEventMainThread(PrmActivityAlteredFromAlertsEvent event) {
        if (event != null && isAdded()) {
            invalidatePageParameters();
            fetchActivityData(true);
        }
    }

    public void onEventMainThread(RemoveFilterEvent event) {
        // Clears the filters for every type, not only the current one. The handler does nothing
        // when no filters are stored.
        if (event != null && mProviderActivityTypeMap != null && mProviderActivityTypeMap.size() > 0) {
            mProviderActivityTypeMap.clear(); //We need to do this so that when we return, the list is refreshed
            mFilterApplied = false;
            invalidateOptionsMenu();
            if (event.refreshListImmediately) {
                invalidatePageParameters();
                fetchActivityData(true);
            } else {
                mRefreshOnResume = true;
            }
        }
    }

    private void removeListFromAdapter(ArrayList<IPrmCustomActivity> activitiesRemoved) {
        if (activitiesRemoved != null) {
            // Each activity is removed from the adapter and also from the mPrmActivities snapshot,
            // so a later view recreation does not bring it back. Snapshot entries are matched by
            // id with TextUtils.equals, so every entry with the same id is removed.
            for (IPrmCustomActivity activityRemoved : activitiesRemoved) {
                mAdapter.removeItem(activityRemoved, true);
                if (mPrmActivities != null) {
                    Iterator<IPrmCustomActivity> itr = mPrmActivities.iterator();
                    IPrmCustomActivity cachedActivity;
                    while (itr.hasNext()) {
                        cachedActivity = itr.next();
                        if (TextUtils.equals(cachedActivity.getId(), activityRemoved.getId())) {
                            itr.remove();
                        }
                    }
                }
            }
            invalidateEmptyView();
        }
    }

    private int getCurrentlySelectedActivityType() {
        // Returns -1 before the views are injected or when the spinner has no selection. The
        // callers' checks for values of 0 or more rely on this.
        if (mSpinnerOptions != null) {
            PrmActivityFeedSpinnerItem item = (PrmActivityFeedSpinnerItem) mSpinnerOptions.getSelectedItem();
            if (item != null) {
                return item.activityType;
            }
        }
        return -1;
    }

    private IPrmCustomActivity getEmptyPrmActivity() {
        int type = getCurrentlySelectedActivityType();
        return PrmActivityUtils.getEmptyCustomActivityByType(type
        );
    }

    private void requestAlertsRefresh() {
        BusProvider.post(new ReloadAlertsEvent(TAG));
    }

    //region ======================== Overriden Methods =========================

    //region ---------------------- SearchView ----------------------------------
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean handled = false;
        int length = newText.length();
        if (length > 0) {
            mIsSearching = true;
            addSearchRunnable(newText);
            handled = true;
        } else if (length == 0) {
            mSearchHandler.removeCallbacks(mSearchRunnable);
            mAdapter.filter("");
            mIsSearching = false;
            // Refresh the empty view after a short delay.
            mEmptyViewCard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidateEmptyView();
                }
            }, 200L);
        }
        return handled;
    }

    private void addSearchRunnable(String newText) {
        // One runnable is reused. Removing it before reposting means only the last text typed
        // within SEARCH_DELAY is filtered. For example, "a" at 0 ms and "ab" at 100 ms lead to a
        // single filter for "ab" at 500 ms.
        mSearchHandler.removeCallbacks(mSearchRunnable);
        mSearchRunnable.setQuery(newText);
        mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
    }

    @Override
    public void onClick(View v) {
        // User clicks on search; nothing to do.
    }

    @Override
    public boolean onClose() {
        // User pressed the close "x". get rid of any filtered items.
        mAdapter.clearFilter(true);
        // Returning false lets SearchView carry out its default clear-and-collapse behaviour.
        return false;
    }

    private class SearchRunnnable implements Runnable {
        private String query;

        @Override
        public void run() {
            // The runnable can fire after a delay, so it checks that the adapter and the handler
            // still exist.
            if (mAdapter != null && mSearchHandler != null) {
                mAdapter.filter(query);
                AnalyticsHelper.sendActivitiesSearchedEvent(mActivity, getActivityTitleByCurrentType());
            }
        }

        void setQuery(String query) {
            this.query = query;
        }
    }
    //endregion

    //region ----------------------- Activity Actions --------------------------
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            mActionMode = actionMode;
            // Close and delete visibility are decided from an empty activity of the current type,
            // not from the selected items.
            IPrmCustomActivity activity = getEmptyPrmActivity();
            actionMode.getMenuInflater().inflate(R.menu.menu_activity_select, menu);
            MenuItem close = menu.findItem(R.id.action_activity_close);
            if (close != null) {
                close.setVisible(PrmActivityUtils.isActivityCloseable(activity));
            }
            MenuItem delete = menu.findItem(R.id.action_activity_delete);
            if (delete != null) {
                delete.setVisible(PrmPermissionHandler.isDeletable(activity, mActivity));
            }
            hideItem(menu.findItem(R.id.action_activity_edit));
            hideItem(menu.findItem(R.id.action_activity_email));
            // Sets the initial "n selected" title for the first selection made by the long click.
            invalidateActionMode();
            return true;
        }

        private void hideItem(MenuItem item) {
            if (item != null) {
                item.setVisible(false);
                item.setEnabled(false);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed. Visibility is set once
            // in onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            boolean handled = true;
            // Both actions act on every selected item. The empty activity only tells the send
            // service which type it is handling.
            ArrayList<IPrmCustomActivity> selectedActivities = mAdapter.getSelectedItems();
            IPrmCustomActivity activity = getEmptyPrmActivity();
            switch (menuItem.getItemId()) {
                case R.id.action_activity_close:
                    displayCloseDialog(activity, selectedActivities);
                    break;
                case R.id.action_activity_delete:
                    displayDeleteDialog(activity, selectedActivities);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mActionMode = null;
            // Reverses the selection and the actionable-items toggle made by onItemLongClick when
            // the mode started. Finishing the mode from anywhere restores the normal list.
            mAdapter.clearSelection();
            mAdapter.toggleActionableItems();
        }
    };
    //endregion

    //region ----------------------- Filter -----------------------------
    private void invalidatePageParameters() {
        if (mQueryParams != null) {
            // The map is rebuilt from scratch, which also drops any "q" left by a remote search.
            // "sort" is written last, so it always ends up as "-createdDate" even if a provider
            // set its own sort.
            mQueryParams.clear();
            int currentType = getCurrentlySelectedActivityType();
            ArrayList<FilterProvider> fps = mProviderActivityTypeMap.get(currentType);
            if (fps != null) {
                for (FilterProvider fp : fps) {
                    fp.addSelectedValuesToMap(mQueryParams);
                }
            }
            mQueryParams.put("sort", "-createdDate");
        }
    }

    private void invalidateSearch() {
        mSearchHandler.removeCallbacks(mSearchRunnable);
        mAdapter.clearFilter(true);
        // Removes the search term performRemoteFilter may have added, so the next fetch is not
        // narrowed by an old query.
        if (mQueryParams != null && mQueryParams.containsKey("q")) {
            mQueryParams.remove("q");
        }
    }

    private void invalidateAdapter() {
        // Runs only when the list is empty. It then refills from the page cached for the current
        // type, if one exists.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            int currentType = getCurrentlySelectedActivityType();
            if (mPrmActivityMap != null) {
                ArrayList<IPrmCustomActivity> activities = mPrmActivityMap.get(currentType);
                if (activities != null) {
                    logActivity("%s Adding to adapter in invalidateAdapter...", TAG_DUPLICATES);
                    addItemsToAdapter(activities, true, false);
                }
            }
            invalidateEmptyView();
        }
    }

    private void invalidateEmptyView() {
        invalidateEmptyViewText();
        // Visibility is decided from the item count alone. An empty adapter, including one with no
        // items in view because of filtering, shows the card.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public ArrayList<IPrmCustomActivity> performRemoteFilter(String prefix, ArrayList<IPrmCustomActivity> adapterValues, ArrayList<IPrmCustomActivity> filteredValues, IPrmCustomActivity itemType) {
        ArrayList<IPrmCustomActivity> arrayList = adapterValues;
        try {
            // Earlier searches in the group are cancelled before the new one starts, so only the
            // latest query's request remains open.
            Ion.getDefault(mActivity).cancelAll(GROUP_SEARCHING);
            if (mQueryParams == null) {
                mQueryParams = new HashMap<>();
            }
            // Rebuilding the parameters keeps the current type's filters and sort on the search.
            // "q" is then added on top of them.
            invalidatePageParameters();
            mQueryParams.put("q", prefix);
            IPrmCustomActivity activity = getEmptyPrmActivity();
            String custActUrl = mPrmActivityHost.constructCustomActivitiesUrl(mActivity, activity.getPrmActivityType(), mQueryParams);
            // The JSON is fetched synchronously within this call, and the results are parsed from
            // it.
            String jsonData = ZalbenoApi.getJsonFromServer(mActivity, custActUrl, GROUP_SEARCHING);
            Timber.d("%s: URL: %s; Search Json: %s", GROUP_SEARCHING, custActUrl, jsonData);
            ArrayList<IPrmCustomActivity> items = ApiSerializationProvider.serializeCustomActivities(jsonData);
            if (items != null) {
                // Server matches are appended to the adapterValues list that was passed in, which
                // is the same list returned. Any failure returns null instead.
                arrayList.addAll(items);
            }
        } catch (ApiException e) {
            Timber.e(e, "Error searching for providers. Query: %s", prefix);
            arrayList = null;
        } catch (Exception e) {
            Timber.d(e, "Error searching for activities. Query: %s", prefix);
            arrayList = null;
        }
        return arrayList;
    }

    @Override
    public void onPreSearch() {
        showProgress(true);
        invalidateEmptyViewText();
    }

    @Override
    public void onPostSearch(ArrayList<IPrmCustomActivity> results) {
        // Null results, such as from a failed remote filter, are treated the same as no matches.
        if (results == null || results.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        invalidateEmptyViewText();
        showProgress(false);
    }
    //endregion

    //region ------------------ OnContextItemClicked --------------------------

    @Override
    public void onContextMenuItemClicked(IPrmCustomActivity activity, int menuId) {
        ArrayList<IPrmCustomActivity> activities;
        Intent intent;
        switch (menuId) {
            case R.id.action_activity_edit:
                // The edit screen shares request code 10 with creation, so result 1817 refetches
                // the list after an edit.
                intent = ActivityPrmCustomActivityViewer.getLaunchIntent(mActivity, activity, PrmActivityActionType.EDITABLE_FETCH, mPrmActivityHost, -1);
                startActivityForResult(intent, 10);
                break;
            case R.id.action_activity_email:
                ActivityPrmActivityEmail.startActivity(mActivity, activity);
                break;
            case R.id.action_activity_close:
                // A single item goes through the same dialogs as a bulk selection, wrapped in a
                // one-element list.
                activities = new ArrayList<>(1);
                activities.add(activity);
                displayCloseDialog(activity, activities);
                break;
            case R.id.action_activity_delete:
                activities = new ArrayList<>(1);
                activities.add(activity);
                displayDeleteDialog(activity, activities);
                break;
        }
    }
    //endregion

    //region -------------------- SetupDeleteDialog ----------------------------

    private void invalidateActionMode() {
        if (mActionMode != null) {
            int count = mAdapter.getSelectedItemCount();
            if (count > 0) {
                // The plural resource receives count both to choose the form and as the format
                // argument, for example "3" for three selected items.
                String title = getResources().getQuantityString(R.plurals.activity_selected, count, count);
                mActionMode.setTitle(title);
            } else {
                // Zero selections end the mode, which triggers onDestroyActionMode and its
                // cleanup.
                mActionMode.finish();
            }
        }
    }

    private void displayDeleteDialog(IPrmCustomActivity activity, @NonNull final ArrayList<IPrmCustomActivity> activitiesToDelete) {
        final int count = activitiesToDelete.size();
        // The count only picks the singular or plural wording and is not formatted into the text.
        String title = getResources().getQuantityString(R.plurals.activity_action_title_delete, count);
        String message = getResources().getQuantityString(R.plurals.activity_action_message_delete, count);
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.sendActivityActionEvent(mActivity, "cancel_delete");
                    }
                })
                .setPositiveButton(R.string.activity_action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(true);
                        // The activities are sent for deletion under TAG. The PrmActivityApiEvent
                        // handler, which filters on the same tag, removes returned activities from
                        // the list.
                        new SendPrmCustomActivityService.Builder().prmActivity(activity)
                                .prmActivities(activitiesToDelete)
                                .delete()
                                .callingTag(TAG).start(mActivity);
                        AnalyticsHelper.sendActivityActionEvent(mActivity, "delete");
                        // The action mode is closed at once rather than after the response, so the
                        // selection is cleared while the request is still pending.
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                })
                .show();
    }

    private void displayCloseDialog(IPrmCustomActivity activity, @NonNull final ArrayList<IPrmCustomActivity> activitiesToDelete) {
        final int count = activitiesToDelete.size();
        String title = getResources().getQuantityString(R.plurals.activity_action_title_close, count);
        String message = getResources().getQuantityString(R.plurals.activity_action_message_close, count);
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.sendActivityActionEvent(mActivity, "cancel_close");
                    }
                })
                .setPositiveButton(R.string.activity_action_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(true);
                        // Closing sends the same activities as a patch rather than a delete.
                        // Otherwise the flow matches displayDeleteDialog.
                        new SendPrmCustomActivityService.Builder().prmActivity(activity)
                                .prmActivities(activitiesToDelete)
                                .patch()
                                .callingTag(TAG).start(mActivity);
                        AnalyticsHelper.sendActivityActionEvent(mActivity, "close");
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                })
                .show();
    }
    //endregion

    //endregion

    private void logActivity(String message, Object... objects) {
        Timber.d(message, objects);
    }

    private String getActivityTitleByCurrentType() {
        return PrmActivityUtils.getTitleByType(mActivity, getCurrentlySelectedActivityType());
    }

    private class SpinnerAdapter extends DhBaseAdapter<PrmActivityFeedSpinnerItem> {

        /**
         * Spinner entries come from the host's activity options. Each item's activityType is what
         * getCurrentlySelectedActivityType returns.
         */
        Context context;
        private int padding;

        public SpinnerAdapter(Context context) {
            super(context);
            this.context = context;
            populateData();
            padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TextView tv;
            if (convertView == null) {
                // Padding is set only on a newly inflated row. Recycled rows already carry it.
                tv = (TextView) mInflater.inflate(R.layout.item_single_list_item, viewGroup, false);
                tv.setPadding(padding, padding, padding, padding);
            } else {
                tv = (TextView) convertView;
            }

            PrmActivityFeedSpinnerItem item = items.get(position);
            tv.setText(item.title);

            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows reuse the closed spinner's row view.
            return getView(position, convertView, parent);
        }

        void populateData() {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            // Reads mPrmActivityHost, so the adapter can only be built after onCreate has set the
            // host.
            items.addAll(mPrmActivityHost.getPrmActivityOptions(mActivity));
        }
    }

    public static class RemoveFilterEvent {
        /**
         * True refetches the list right away. False defers the refetch to the next onResume
         * through mRefreshOnResume.
         */
        private boolean refreshListImmediately;

        public RemoveFilterEvent(boolean refreshListImmediately) {
            this.refreshListImmediately = refreshListImmediately;
        }
    }
}
