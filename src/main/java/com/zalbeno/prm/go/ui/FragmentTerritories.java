/*
 * Lists territories for a given provider or, when none is passed, for the current user, fetching
 * them through TerritoryFetchService and receiving the results as bus events tagged with TAG.
 * onStart registers on the bus and fetches, unless territories were restored from saved state, in
 * which case those are put straight into the adapter. Each fetched page is appended both to the
 * adapter and to mTerritories, so the whole list can be saved. Scrolling near the end asks the
 * headless fragment for a next-page URL and fetches it. When searching is allowed, typing filters
 * the adapter after a 400 ms pause, and the toolbar progress bar replaces the base progress
 * indicator.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhDividerItemDecoration;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.TerritoryFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.TerritoriesFetchedEvent;
import com.zalbeno.prm.go.bus.clickevents.TerritoryClickEvent;
import com.zalbeno.prm.go.list.DhBaseFilterableRecyclerAdapter;
import com.zalbeno.prm.go.list.EndlessRecyclerScrollListener;
import com.zalbeno.prm.go.list.PrmTerritoriesAdapter;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.ui.territories.ActivityTerritoryAddProvider;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class FragmentTerritories extends BaseFragment implements IApiResult,
        RecyclerItemClickSupport.OnItemClickListener, SearchView.OnQueryTextListener, DhBaseFilterableRecyclerAdapter.SearchCallback<Territory> {

    /**
     * Milliseconds to wait after the last query change before filtering; a newer change within
     * this window cancels the pending filter and starts the wait again.
     */
    private static final long SEARCH_DELAY = 400;
    public static final String TAG = "FragmentTerritories";
    /**
     * Argument keys; the provider is stored under the literal "provider", the same key
     * onSaveInstanceState uses.
     */
    private static final String EXTRA_ALLOW_SEARCHING = "allow_searching";
    private static final String EXTRA_ALLOW_ADDING_PROVIDERS = "allow_adding_providers";
    private static final String EXTRA_TITLE = "title";

    @InjectView(R.id.territories_list)
    RecyclerView mList;
    @InjectView(R.id.territories_search_view)
    SearchView mSearchView;
    @InjectView(R.id.toolbar_progress)
    SmoothProgressBar mProgress;

    @InjectView(R.id.empty_view_card) CardView mEmptyViewCard;
    @InjectView(R.id.empty_view_tv) TextView mEmptyViewTv;

    private Provider mProvider;
    /**
     * Every territory received so far, in arrival order; null means nothing has been fetched yet,
     * which is what makes fetchListOfTerritories go to the network.
     */
    private ArrayList<Territory> mTerritories;

    /**
     * Set while a fetch is outstanding and cleared by either the fetched event or the failure
     * event; it stops fetchListOfTerritories from starting a second request.
     */
    private boolean mRequestInProgress;
    private PrmTerritoriesAdapter mAdapter;
    private Handler mSearchHandler;
    private boolean mAllowSearching;
    /**
     * One runnable is reused; its query is overwritten before each reschedule.
     */
    private SearchRunnable mSearchRunnable;
    /**
     * Title string resource; onCreate stores -1 when it is absent, and onCreateView only applies
     * positive values.
     */
    @StringRes private int mTitle;

    /**
     * Create a territory listing, for the given provider or, if none is given, for the current user
     */
    public static FragmentTerritories newInstance(Provider provider, boolean allowSearching, boolean allowAddingProviders,
                                                  @StringRes int title) {
        FragmentTerritories fragment = new FragmentTerritories();
        Bundle args = new Bundle();
        // A null provider is stored as is and read back as null in onCreate, which selects the
        // current user's territories.
        args.putParcelable("provider", provider);
        args.putBoolean(EXTRA_ALLOW_SEARCHING, allowSearching);
        args.putBoolean(EXTRA_ALLOW_ADDING_PROVIDERS, allowAddingProviders);
        args.putInt(EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean allowAddingProviders = false;
        Bundle args = getArguments();
        if(args != null) {
            mProvider = args.getParcelable("provider");
            mAllowSearching = args.getBoolean(EXTRA_ALLOW_SEARCHING, false);
            allowAddingProviders = args.getBoolean(EXTRA_ALLOW_ADDING_PROVIDERS, false);
            mTitle = args.getInt(EXTRA_TITLE, -1);
        }
        // Saved state is applied after the arguments, so a saved provider replaces the argument
        // one and restored territories skip the network fetch.
        restoreState(savedInstanceState);
        addHeadlessFragment(TAG);
        // The menu exists only when adding providers was allowed, so onOptionsItemSelected is
        // reached only in that case.
        setHasOptionsMenu(allowAddingProviders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_territories, container, false);
        // Views must be bound before the setup calls below, which all dereference the injected
        // fields.
        ButterKnife.inject(this, v);

        mEmptyViewTv.setText(R.string.territories_empty_provider);
        setupRecyclerView();
        setupSearchView();
        if (mTitle > 0) {
            mActivity.setTitle(mTitle);
        }
        return v;
    }

    private void setupRecyclerView() {
        // Bind the recyclerview
        mList.setHasFixedSize(true);

        final LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(manager);
        mList.addItemDecoration(new DhDividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        RecyclerItemClickSupport.addTo(mList).setOnItemClickListener(this);
        // The adapter is kept across view re-creation, so items already loaded are still there
        // when the view is rebuilt.
        if (mAdapter == null) {
            mAdapter = new PrmTerritoriesAdapter(mActivity);
        }
        mList.setAdapter(mAdapter);
        // A next page is fetched only when the headless fragment reports more content for TAG and
        // returns a non-empty URL; otherwise scrolling to the end does nothing.
        mList.addOnScrollListener(new EndlessRecyclerScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (mHeadlessFrag != null) {
                    if (mHeadlessFrag.isMoreContentAvailable(TAG)) {
                        final String nextUrl = mHeadlessFrag.getNextUrl(TAG);
                        if (!TextUtils.isEmpty(nextUrl)) {
                            mRequestInProgress = true;
                            new TerritoryFetchService.Builder()
                                    .url(nextUrl)
                                    .callingTag(TAG)
                                    .start(mActivity);
                            showProgress(true);
                        }
                    }
                }
            }
        });

        FabUtils.setFabPadding(mActivity, mList);
    }

    private void setupSearchView() {
        if(mAllowSearching) {
            mSearchView.setVisibility(View.VISIBLE);

            // Handler and runnable are created once and kept across view re-creation; the Handler
            // is bound to the thread running this setup, so filtering runs there.
            if(mSearchHandler == null) {
                mSearchHandler = new Handler();
            }

            if(mSearchRunnable == null) {
                mSearchRunnable = new SearchRunnable();
            }

            // Keeps the search field expanded and stops it from collapsing to an icon.
            mSearchView.setIconified(false);
            mSearchView.setIconifiedByDefault(false);
            mSearchView.setOnQueryTextListener(this);
            // Registers this fragment for onPreSearch and onPostSearch, which toggle the progress
            // bar.
            mAdapter.setSearchCallback(this);
        } else {
            mSearchView.setVisibility(View.GONE);
            // Without searching, showProgress uses the base indicator, so the toolbar bar is
            // hidden for good.
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.register(this);
        // Runs on every start; when mTerritories is already filled, this re-adds those items to
        // the adapter instead of fetching.
        fetchListOfTerritories();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onStart, so bus events are received only between start and
        // stop.
        BusProvider.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are saved; a missing list restores as null, which leads to a fresh
        // fetch.
        if(mTerritories != null) {
            outState.putParcelableArrayList("territories", mTerritories);
        }
        if(mProvider != null) {
            outState.putParcelable("provider", mProvider);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_territory_listing, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_to_territory:
                // The provider passed here is null when the user's own territories are being
                // listed.
                Intent intent = ActivityTerritoryAddProvider.getLaunchIntentForProvider(mActivity,
                        mProvider);
                startActivityForResult(intent, ActivityTerritoryAddProvider.REQUEST_CODE_ADD_PROVIDER);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityTerritoryAddProvider.REQUEST_CODE_ADD_PROVIDER:
                if(resultCode == Activity.RESULT_OK) {
                    // Drops the kept list and the adapter items, cancels the outstanding request
                    // under TAG, then fetches with the override, because mRequestInProgress may
                    // still be true from the cancelled request.
                    mTerritories = null;
                    mAdapter.clear(true);
                    Utils.cancelApi(TAG);
                    fetchListOfTerritories(true);
                }
                break;
        }
    }

    private void restoreState(Bundle inState) {
        if(inState != null) {
            mTerritories = inState.getParcelableArrayList("territories");
            Provider provider = inState.getParcelable("provider");
            // A null saved provider leaves the one from the arguments in place.
            if(provider != null) {
                mProvider = provider;
            }
        }
    }

    private void fetchListOfTerritories() {
        fetchListOfTerritories(false);
    }

    private void fetchListOfTerritories(boolean overrideRequestInProgress) {
        // For example, with a request outstanding, fetchListOfTerritories(false) does nothing at
        // all, while fetchListOfTerritories(true) goes ahead.
        if (!mRequestInProgress || overrideRequestInProgress) {
            if (mProvider != null) {
                // A null list means nothing is held yet; a list held from earlier is put into the
                // adapter instead, and an empty one leaves the adapter untouched.
                if (mTerritories == null) {
                    showProgress(true);
                    mRequestInProgress = true;
                    new TerritoryFetchService.Builder()
                            .providerId(mProvider.getId())
                            .callingTag(TAG)
                            .start(mActivity);
                } else {
                    if (mTerritories.size() > 0) {
                        mAdapter.addAll(mTerritories, true, true);
                    }
                }
            } else {
                if (mTerritories == null) {
                    showProgress(true);
                    mRequestInProgress = true;
                    new TerritoryFetchService.Builder()
                            .fetchUsers()
                            .callingTag(TAG)
                            .start(mActivity);
                } else {
                    if (mTerritories.size() > 0) {
                        mAdapter.addAll(mTerritories, true, true);
                    }
                }
            }
            // Runs while a request is still pending too, so an empty adapter shows the empty card
            // until results arrive.
            invalidateEmptyView();
        }
    }

    private void addItemsToAdapter(ArrayList<Territory> territories) {
        if(territories != null) {
            // Collects the received pages for onSaveInstanceState; a null list leaves the previous
            // one in place.
            if (mTerritories == null) {
                // The first page is copied rather than kept, so later pages appended here don't
                // change the event's list.
                mTerritories = new ArrayList<Territory>(territories);
            } else {
                mTerritories.addAll(territories);
            }
            for (Territory territory : territories) {
                mAdapter.addItem(territory, true);
            }
        }
        // Refreshed even for a null page, so the empty card matches the adapter either way.
        invalidateEmptyView();
    }

    private void invalidateEmptyView() {
        // List and empty card are shown exclusively, depending only on the adapter's item count.
        final boolean isEmpty = mAdapter.getItemCount() == 0;
        mEmptyViewCard.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(TerritoriesFetchedEvent event) {
        if(event != null) {
            // Only results tagged with TAG are applied.
            if(TextUtils.equals(event.getCallingTag(), TAG)) {
                // A matching page is appended, then the progress indicator is hidden and the
                // in-progress flag is cleared.
                addItemsToAdapter(event.getTerritories());
                showProgress(false);
                mRequestInProgress = false;
            }
        }
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        showProgress(false);
        mRequestInProgress = false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long l) {
        // Closes the keyboard and posts a TerritoryClickEvent; what the click does is left to bus
        // subscribers.
        Territory territory = mAdapter.getItem(position);
        if(mSearchView != null) {
            Utils.closeKeyboard(mSearchView, mActivity);
        }
        BusProvider.post(new TerritoryClickEvent(territory));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The injected fields become null here, which is why showProgress and onItemClick check
        // mProgress and mSearchView for null.
        ButterKnife.reset(this);
    }

    @Override
    protected void showProgress(boolean show) {
        // With searching on, the toolbar bar toggles between VISIBLE and INVISIBLE, keeping its
        // space; without searching, or once the view is gone, the base indicator is used.
        if(mAllowSearching && mProgress != null) {
            mProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        } else {
            super.showProgress(show);
        }
    }

    private void addSearchRunnable(String query) {
        // The guard is needed because the handler and runnable exist only when searching is
        // allowed.
        if (mAllowSearching) {
            // For example, typing "a" and then "ab" within 400 ms: the pending "a" filter is
            // removed, and only "ab" is filtered, 400 ms after the last change.
            mSearchHandler.removeCallbacks(mSearchRunnable);
            mSearchRunnable.query = query;
            mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering is already
        // driven by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (!mAllowSearching) {
            return false;
        } else {
            // Both branches schedule the typed text, so clearing the field also schedules a filter
            // with the empty string; returning true marks the change handled.
            int length = query.length();
            if(length > 0) {
                addSearchRunnable(query);
            } else {
                addSearchRunnable("");
            }
        }
        return true;
    }

    @Override
    public void onPreSearch() {
        showProgress(true);
    }

    @Override
    public void onPostSearch(ArrayList<Territory> results) {
        // Only the progress indicator is updated; the results themselves are not used here.
        showProgress(false);
    }

    private class SearchRunnable implements Runnable {
        /**
         * Set just before the runnable is posted, and read when it runs on the search handler's
         * thread.
         */
        private String query;
        @Override
        public void run() {
            mAdapter.getFilter().filter(query);
        }
    }
}
