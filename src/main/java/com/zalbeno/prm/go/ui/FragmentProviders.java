/*
 * Shows the providers of one territory in a paged list, fetching them through ProviderFetchService
 * and receiving the results as bus events while the fragment is started. onCreate reads the
 * territory and title flag from the arguments and restores any saved providers and filters;
 * onStart then registers on the bus and calls fetchProviderData. The ProvidersFetchEvent handler
 * appends each page to mProviders and the adapter, and scrolling near the end requests the next
 * URL that the headless fragment keeps under TAG. The filter and add-provider menu actions start
 * activities whose OK results clear the list and fetch again with the new query, and
 * mBlockDataFetch holds back further fetches until a response or failure arrives.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zalbeno.prm.go.ZalbenoApplication;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.ProviderFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ProvidersFetchEvent;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmTerritoryFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.list.EndlessRecyclerScrollListener;
import com.zalbeno.prm.go.list.PrmProviderAdapter;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.ui.territories.ActivityTerritoryAddProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FragmentProviders extends BaseFragment implements RecyclerItemClickSupport.OnItemClickListener,
        IApiResult {

    /**
     * Also used as the calling tag for fetches and as the key in the headless fragment, so results
     * and paging state are matched to this screen.
     */
    public static final String TAG = "FragmentProviders";
    private static final String EXTRA_SHOW_TITLE = "show_title";

    @InjectView(R.id.tasks_list)
    RecyclerView mTasksList;

    @InjectView(R.id.empty_view_tv)
    TextView mEmptyViewTv;

    @InjectView(R.id.empty_view_card)
    CardView mEmptyViewCard;

    /**
     * Set when saved providers were restored, so that fetchProviderData refills the new adapter
     * from mProviders instead of calling the service.
     */
    private boolean mShouldRepopulate;

    /**
     * True from the moment a fetch is started after an activity result until a fetch or failure
     * event arrives; while set, fetchProviderData does nothing.
     */
    private boolean mBlockDataFetch;
    private boolean mShowTitle;

    private PrmTerritoryFilter mTerritoryFilter;
    private Territory mTerritory;

    private MenuItem mFilterMenuItem;

    /**
     * Every provider received so far, across pages; null means nothing has been loaded yet, and a
     * null list is what makes fetchProviderData call the service.
     */
    private ArrayList<Provider> mProviders;
    private PrmProviderAdapter mAdapter;
    private ArrayList<FilterProvider> mFilters;

    public static FragmentProviders newInstance(@NonNull Territory filter, boolean showTitle){
        FragmentProviders fragment = new FragmentProviders();
        Bundle args = new Bundle();
        args.putParcelable("filter_provider", filter);
        args.putBoolean(EXTRA_SHOW_TITLE, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle must hold a Territory under "filter_provider", because onCreate throws without
     * one.
     */
    public static FragmentProviders newInstance(@NonNull Bundle args){
        FragmentProviders fragment = new FragmentProviders();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            mTerritory = args.getParcelable("filter_provider");
            mShowTitle = args.getBoolean(EXTRA_SHOW_TITLE);
        }

        // The menu is enabled before the territory check, but the check still runs before any menu
        // callback can read mTerritory.
        setHasOptionsMenu(true);

        if(mTerritory == null){
            throw new IllegalStateException("To show FragmentProviders, " +
                    "you must pass one of the options for filtering in.");
        }

        // Restored lists replace a fetch: a non-null provider list stops fetchProviderData from
        // querying again and marks it for refilling the adapter.
        if(savedInstanceState != null) {
            mProviders = savedInstanceState.getParcelableArrayList("providers");
            if(mProviders != null){
                mShouldRepopulate = true;
            }

            mFilters = savedInstanceState.getParcelableArrayList(
                    "filter_providers"
            );
        }

        if(mTerritoryFilter == null){
            mTerritoryFilter = PrmTerritoryFilter.newInstance(mTerritory);
        }

        // Registers the headless fragment under TAG, which later holds the paging state that
        // onLoadMore reads.
        addHeadlessFragment(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tasks, container, false);
        ButterKnife.inject(this, v);

        setupRecyclerView();
        setEmptyViewText();
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(mFilterMenuItem != null){
            // The icon reflects whether any filter in mFilters is applied, so it is updated
            // whenever invalidateOptionsMenu is called after filters change.
            FilterUtils.setFilterIcon(
                    mFilterMenuItem,
                    FilterUtils.isFilterApplied(mFilters)
            );
        }

        MenuItem addProviderItem = menu.findItem(R.id.action_add_provider);
        if(addProviderItem != null){
            // mTerritory is non-null here because onCreate throws otherwise; adding a provider is
            // offered only for an owned territory.
            addProviderItem.setVisible(mTerritory.isOwned());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_territory_providers, menu);
        mFilterMenuItem = menu.findItem(R.id.action_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        case R.id.action_filter:
            // Filters are taken from the application-wide handler only on first use; later clicks
            // reuse the list the filter screen returned.
            if(mFilters == null){
                mFilters = ZalbenoApplication.getTerritoryFilterHandler().getFilterProviders();
            }

            Intent intent = ActivityFilter.getLaunchIntent(
                    mActivity, mFilters, mTerritoryFilter
            );
            // Request code REQUEST_CODE_GET_IDS is matched in onActivityResult.
            startActivityForResult(intent, ActivityFilter.REQUEST_CODE_GET_IDS);
            break;
        case R.id.action_add_provider:
            // Request code REQUEST_CODE_ADD_PROVIDER is matched in onActivityResult.
            startActivityForResult(
                    ActivityTerritoryAddProvider.getLaunchIntentForTerritory(mActivity, mTerritory),
                    ActivityTerritoryAddProvider.REQUEST_CODE_ADD_PROVIDER
            );
            break;
        }
        // Handled items still fall through to the superclass, so its return value decides whether
        // the selection counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView() {
        mTasksList.setHasFixedSize(true);

        final LinearLayoutManager manager = new LinearLayoutManager(
                mActivity,
                LinearLayoutManager.VERTICAL,
                false
        );
        mTasksList.setLayoutManager(manager);
        mTasksList.addItemDecoration(new DhDividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));

        RecyclerItemClickSupport.addTo(mTasksList).setOnItemClickListener(this);

        //Try to retain the adapter
        if(mAdapter == null) {
            mAdapter = new PrmProviderAdapter(mActivity);
        }

        mTasksList.setAdapter(mAdapter);

        mTasksList.setOnScrollListener(new EndlessRecyclerScrollListener(manager){
            @Override
            public void onLoadMore(int page) {
                // A page is requested only when the headless fragment reports more content and
                // holds a non-empty next URL; otherwise the scroll is ignored and no progress is
                // shown.
                if(mHeadlessFrag != null) {
                    boolean isMoreDataAvailable = mHeadlessFrag.isMoreContentAvailable(TAG);
                    if (isMoreDataAvailable) {
                        String nextUrl = mHeadlessFrag.getNextUrl(TAG);
                        if(!TextUtils.isEmpty(nextUrl)) {
                            new ProviderFetchService.Builder()
                                    .url(nextUrl)
                                    .callingTag(TAG)
                                    .start(mActivity);

                            showProgress(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so bus events are only delivered between start and
        // stop.
        BusProvider.register(this);
        fetchProviderData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mProviders != null){
            outState.putParcelableArrayList("providers", mProviders);
        }

        if(mFilters != null){
            outState.putParcelableArrayList("filter_providers", mFilters);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared filter handler is dropped only when the activity is really finishing, so a
        // destroy for a configuration change keeps the chosen filters.
        if(mActivity.isFinishing()){
            ZalbenoApplication.clearTerritoryFilterHandler();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ActivityFilter.REQUEST_CODE_GET_IDS:
                if(resultCode == Activity.RESULT_OK){
                    // The returned filters replace the local and application-wide ones, the list
                    // is emptied and the menu icon refreshed before fetching from page one.
                    mFilters = data.getParcelableArrayListExtra("filter_providers");
                    ZalbenoApplication.getTerritoryFilterHandler().replaceFilterProviders(mFilters);
                    // mProviders must be null before fetchProviderData, since a non-null list
                    // would skip the service call.
                    mProviders = null;
                    mAdapter.clear(true);
                    invalidateOptionsMenu();
                    fetchProviderData();
                    // The block is set after the fetch has started, so this fetch runs but any
                    // later fetchProviderData call is ignored until the result event clears the
                    // flag.
                    mBlockDataFetch = true;
                }
                break;

            case ActivityTerritoryAddProvider.REQUEST_CODE_ADD_PROVIDER:
                if(resultCode == Activity.RESULT_OK){
                    // A new provider was added, so the list is rebuilt from the first page instead
                    // of inserting the item locally.
                    mAdapter.clear(true);
                    mProviders = null;
                    fetchProviderData();
                    mBlockDataFetch = true;
                }
                break;

        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long itemId) {
        // The clicked position indexes the adapter directly, so the adapter order must match what
        // is shown.
        Provider provider = mAdapter.getItem(position);
        ActivityProviderDetail.startActivity(mActivity, provider);
    }

    private void setTitle() {
        if(mTerritory != null) {
            if (mShowTitle) {
                // The territory's filter string becomes the activity title only when the caller
                // asked for it through the show-title argument.
                mActivity.setTitle(mTerritory.getFilterString());
            }
        }
    }

    private void setEmptyViewText() {
        mEmptyViewTv.setText(R.string.territories_empty);
    }

    private void fetchProviderData() {
        if(!mBlockDataFetch) {
            Map<String, String> map = null;
            // The service is called only when nothing is held yet; with restored or loaded
            // providers this branch is skipped.
            if (mTerritory != null && mProviders == null) {
                map = getQueryMap();

                new ProviderFetchService.Builder()
                        .queryMap(map)
                        .callingTag(TAG)
                        .start(mActivity);
                showProgress(true);
            }

            // Refilling clears the adapter first, so a retained adapter does not show each
            // restored provider twice.
            if (mProviders != null && mShouldRepopulate) {
                mAdapter.clear(true);
                addItemsToAdapters(mProviders);
            }
        }
    }

    /**
     * Builds the query from the territory's own key and id plus each filter's selected values; for
     * a territory with key K and id 7 and no filters the result is {K=7}. The map is null only
     * when there is no territory.
     */
    private Map<String, String> getQueryMap() {
        Map<String, String> map = null;
        if(mTerritory != null) {
            map = new HashMap<>();
            map.put(mTerritory.getKey(), mTerritory.getId());

            if (mFilters != null) {
                for (FilterProvider filter : mFilters) {
                    filter.addSelectedValuesToMap(map);
                }
            }
        }
        return map;
    }

    private void invalidateEmptyView() {
        // The empty card and the list are shown alternately, so exactly one of them is visible
        // after each page arrives.
        boolean zeroProviders = mAdapter.getItemCount() == 0;
        mEmptyViewCard.setVisibility(zeroProviders ? View.VISIBLE : View.GONE);
        mTasksList.setVisibility(!zeroProviders ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds items one by one in list order; a null list adds nothing.
     */
    private void addItemsToAdapters(@Nullable ArrayList<Provider> providers) {
        if(providers != null){
            for(Provider provider : providers){
                mAdapter.addItem(provider, true);
            }
        }
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        Timber.d("API ERROR.");
        showProgress(false);
        // Clearing the block after a failure lets the next onStart or result try fetching again.
        mBlockDataFetch = false;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ProvidersFetchEvent event){
        if(event != null){
            ArrayList<Provider> providers = event.getProviders();
            if(providers != null){
                // The list is created only when a page brings providers, so a response without
                // providers leaves mProviders null and the next fetchProviderData queries again.
                if(mProviders == null){
                    mProviders = new ArrayList<>();
                }
                mProviders.addAll(providers);
            }
            addItemsToAdapters(providers);
        }

        // The empty view is updated even for a null event, so an empty result shows the empty card
        // and hides the list.
        invalidateEmptyView();
        showProgress(false);
        mBlockDataFetch = false;
    }

}
