/*
 * Shows a list of PrmFilterable items for one PrmFilter, switching between recent searches and
 * server results narrowed by a typed query or by selections made on the filter screen.
 * mDisplayType (RECENTS or FILTERED) picks the adapter, the empty text and whether paging applies.
 * displayList starts a fetch through PrmFilterFetchService, and results come back on the event bus
 * tagged "recent" or "filtered". Typed text is debounced through a Handler and then run by the
 * filterable adapter's performFilter, which adds the query to mQueryParams under "q". The query
 * map, the providers and the display type are shared by the query, filter-result and item-click
 * paths, and they are saved to and read back from the instance state bundle.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.PrmFilterFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.PrmFilterableApiEvent;
import com.zalbeno.prm.go.exceptions.PrmSearchException;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.list.BaseFilterScrollAdapter;
import com.zalbeno.prm.go.list.EndlessListScrollListener;
import com.zalbeno.prm.go.ui.interfaces.EmptyView;
import com.zalbeno.prm.go.ui.interfaces.PhysicianHomeTab;
import com.zalbeno.prm.go.utils.BaseFilterableAdapter;
import com.zalbeno.prm.go.utils.Utils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Needs a PrmFilter, either in the arguments under "filter" or in saved state, or onCreate throws.
 * The fragment is also the search view's listener, the adapter's search callback and a back-press
 * listener.
 */
@SuppressWarnings("SameParameterValue")
public class FragmentProvidersFilter extends BaseFragment implements SearchView.OnQueryTextListener,
														BaseFilterableAdapter.SearchCallback<PrmFilterable>,
														PhysicianHomeTab, IApiResult, EmptyView,
														View.OnClickListener, SearchView.OnCloseListener {

	public static final String TAG = "FragmentProvidersFilter";

	/**
	 * Calling tags used to start fetches, match bus events, page through the headless fragment and
	 * cancel requests; the filtered tag also marks the Ion requests cancelled before each typed
	 * search.
	 */
	private static final String DISPLAY_TYPE_FILTERED = "filtered";
	private static final String DISPLAY_TYPE_RECENT = "recent";
	/**
	 * Milliseconds to wait after the last keystroke before searching; each new keystroke restarts
	 * this wait.
	 */
	private static final long SEARCH_DELAY = 400;

	private static final String EXTRA_QUERY_TEXT_PREV = "query_text_prev";
	private static final String EXTRA_FILTER_LIST = "filter_list";
	private static final String EXTRA_DISPLAY_TYPE = "display_type";

	/**
	 * Saved in bundles by ordinal under the enum's class name, so reordering the constants changes
	 * how a saved state is read back.
	 */
	protected enum DisplayType {
		RECENTS,
		FILTERED;

		private static final String name = DisplayType.class.getName();

		public void attachTo(Bundle bundle) {
			bundle.putInt(name, ordinal());
		}

		public static DisplayType detachFrom(Bundle bundle) {
			// -1 marks a missing entry and gives null; callers then fall back to RECENTS.
			int ordinal = bundle.getInt(name, -1);
			return ordinal >= 0 ? values()[ordinal] : null;
		}
	}

	protected PrmFilterableItemAdapter mAdapterFilterable;
	private RecentsAdapter mAdapterRecents;
	private Handler mSearchHandler;
	private SearchRunnable mSearchRunnable;
	/**
	 * True while mList shows mAdapterFilterable rather than the recents adapter; onItemClick uses
	 * it to pick which adapter a position refers to.
	 */
	private boolean mFilterAdapterSet;
	protected DisplayType mDisplayType;
	/**
	 * Last query text seen; onQueryTextChange compares against it to ignore repeats, and it is
	 * saved so a recreated fragment can replay the query.
	 */
	private String mPrevQueryText = "";
	/**
	 * When set, onResume rebuilds the list, for example after an item click.
	 */
	protected boolean mReloadList;
	/**
	 * Set when a saved query exists, so onCreateOptionsMenu replays it into the search view once
	 * the menu has been built.
	 */
	private boolean mSetHintFromSavedState;
	/**
	 * True between onPreSearch and onPostSearch; while set, the RECENTS empty text becomes
	 * provider_empty_none.
	 */
	private boolean mIsUserFiltering;

	@InjectView(R.id.provider_list)			ListView mList;
	@InjectView(R.id.empty_view_icon)		ImageView mEmptyIcon;
	@InjectView(R.id.empty_view_tv)			TextView mEmptyTv;
	@InjectView(R.id.empty_container)		View mEmptyContainer;

	protected ArrayList<FilterProvider> mFilterProviders;
	protected PrmFilter mFilter;
	protected SearchView mSearchView;

	/**
	 * Parameters for filtered fetches: the values selected in the providers, the typed query under
	 * "q", and an "offset" key that is removed before each new query or selection.
	 */
	private Map<String, String> mQueryParams;
	// Filter arrays for saved state
	private ArrayList<PrmFilterable> mFilterItemsFromState;

	/**
	 * Whether any provider selection is active; drives the filter icon and is kept in saved state.
	 */
	protected boolean mFilterApplied;
	protected MenuItem mMenuItemFilter;

	public static FragmentProvidersFilter newInstance() {
		return new FragmentProvidersFilter();
	}

	/**
	 * Only this overload supplies a filter; the no-argument one leaves the arguments empty, so
	 * onCreate throws unless saved state holds a filter.
	 */
	public static FragmentProvidersFilter newInstance(PrmFilter filter) {
		FragmentProvidersFilter fragment = new FragmentProvidersFilter();
		Bundle args = new Bundle();
		args.putParcelable("filter", filter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Timber.tag(TAG);
		if(getArguments() != null && getArguments().containsKey("filter")) {
			mFilter = getArguments().getParcelable("filter");
		}
		// Runs after the arguments are read, so a filter from saved state replaces the one from
		// the arguments.
		restoreFromSavedState(savedInstanceState);
		if(mFilter == null) {
			throw new IllegalStateException("You must pass in a PrmFilter to view this Fragment.");
		}
		mSearchHandler = new Handler();
		mSearchRunnable = new SearchRunnable();
		// With no saved state, no display type was restored, so the fragment starts on recent
		// searches.
		if(mDisplayType == null) {
			setDisplayType(DisplayType.RECENTS);
		}
		// The scroll listener later asks mHeadlessFrag, under this same tag, whether more filtered
		// content exists and for the next page URL.
		addHeadlessFragment(DISPLAY_TYPE_FILTERED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_providers, container, false);
		// Views must be bound before setupList, which uses mList.
		ButterKnife.inject(this, v);
		setupList();
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The bundle lets displayList reuse saved results or a saved query instead of always
		// fetching.
		displayList(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		// Bus results are received only between this register and the unregister in onPause.
		BusProvider.register(this);
		addBackPressedListener(this);
		if(mReloadList) {
			displayList();
		}
		mFilter.sendAnalyticsListScreenView(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		removeBackPressedListener(this);
		// Cancels requests under all three tags this fragment uses.
		Utils.cancelApi(TAG);
		Utils.cancelApi(DISPLAY_TYPE_RECENT);
		Utils.cancelApi(DISPLAY_TYPE_FILTERED);
		BusProvider.unregister(this);
	}

	protected void setupList() {
		// Created once per fragment instance; later calls only reattach the scroll listener to the
		// new list.
		if(mAdapterFilterable == null) {
			mAdapterFilterable = new PrmFilterableItemAdapter(mActivity, mList);
			mAdapterFilterable.setSearchCallback(this);
		}
		mList.setOnScrollListener(mScrollListener);
	}

	protected void setTitle() {
		mActivity.setTitle(mFilter.getMainTitleResourceId());
	}

	/**
	 * Handles three cases. A saved query is left to setSearchViewQueryFromSavedState, which
	 * replays it once the menu exists. A restored non-RECENTS state puts the saved results back
	 * without a request. Any other case, including a first start, fetches through displayList().
	 */
	private void displayList(Bundle savedInstanceState) {
		if(!TextUtils.isEmpty(mPrevQueryText)) {
			mSetHintFromSavedState = true;
		} else if(savedInstanceState != null && mDisplayType != DisplayType.RECENTS) {
			if(mFilterItemsFromState != null) {
				mAdapterFilterable.addAll(mFilterItemsFromState, true, true);
				if(!mFilterAdapterSet) {
					mList.setAdapter(mAdapterFilterable);
					mFilterAdapterSet = true;
				}
			}
		} else {
			displayList();
		}
		mReloadList = false;
	}

	/**
	 * mFilterAdapterSet records which adapter is now on mList. It is false for recents, and for
	 * FILTERED it is true only when providers exist, because showFilteredSearches falls back to
	 * recents when there are none.
	 */
	protected void displayList() {
		switch(mDisplayType) {
			case RECENTS:
				showRecentSearches();
				mFilterAdapterSet = false;
				break;
			case FILTERED:
				showFilteredSearches();
				mFilterAdapterSet = mFilterProviders != null && mFilterProviders.size() > 0;
				break;
		}
		setEmptyViewInformation();
		mReloadList = false;
	}

	protected void showRecentSearches() {
		if(mAdapterRecents == null) {
			mAdapterRecents = new RecentsAdapter(mActivity);
		} else {
			// Reuses the adapter but empties it before the new fetch fills it.
			mAdapterRecents.clear(true);
		}
		mList.setAdapter(mAdapterRecents);
		fetchRecentSearches();
		// Drops any paging footer left from the filtered list.
		removeFooterView();
	}

	private void fetchRecentSearches() {
		// With no connection, no request is made and no progress is shown.
		if(Utils.checkNetworkConnection(mActivity)) {
			new PrmFilterFetchService.Builder()
				.recents()
				.filter(mFilter)
				.callingTag(DISPLAY_TYPE_RECENT)
				.start(mActivity);
			showProgress(true);
		}
	}

	protected void showFilteredSearches() {
		if(mFilterProviders == null || mFilterProviders.size() == 0) {
			showRecentSearches();
		} else {
			if(mAdapterFilterable == null) {
				mAdapterFilterable = new PrmFilterableItemAdapter(mActivity, mList);
			}
			mList.setAdapter(mAdapterFilterable);
			if(Utils.checkNetworkConnection(mActivity)) {
				// Sends the current mQueryParams, so resetFilterQueryMap must already have filled
				// them from the provider selections.
				new PrmFilterFetchService.Builder()
					.filter(mFilter)
					.queryMap(mQueryParams)
					.callingTag(DISPLAY_TYPE_FILTERED)
					.start(mActivity);
				showProgress(true);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(mFilter != null && mMenuItemFilter != null) {
			// If the filter returns null, we can assume no Filter Providers
			// are supported
			mMenuItemFilter.setVisible(mFilter.getDefaultFilterProviders() != null);
		}
		FilterUtils.setFilterIcon(mMenuItemFilter, mFilterApplied);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_providers, menu);

		MenuItem searchItem = menu.findItem(R.id.search_view);
		mMenuItemFilter = menu.findItem(R.id.action_filter);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setIconified(true);
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setQueryHint(getString(mFilter.getSearchResourceId()));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnSearchClickListener(this);
		mSearchView.setOnCloseListener(this);
		// The listeners are set before the saved query is replayed, so the setQuery call inside it
		// reaches onQueryTextChange.
		setSearchViewWidth();
		setSearchViewQueryFromSavedState();
	}

	protected void setSearchViewWidth() {
		// Filters without default providers hide the filter action, so the search view gets the
		// wider dimension.
		mSearchView.setMaxWidth(getResources().getDimensionPixelSize(
				mFilter != null && mFilter.getDefaultFilterProviders() == null ?
				R.dimen.provider_searchview_width_large : R.dimen.provider_searchview_width));
	}

	private void setSearchViewQueryFromSavedState() {
		if(mSearchView != null && mSetHintFromSavedState && !TextUtils.isEmpty(mPrevQueryText)) {
			String query = mPrevQueryText;
			// Cleared first so that onQueryTextChange, fired by setQuery, sees the text as new and
			// starts a search instead of ignoring it as a repeat.
			mPrevQueryText = "";
			mSearchView.setQuery(query, true);
			mSetHintFromSavedState = false;
			mSearchView.setIconified(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.action_filter:
				launchFilterPage();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void launchFilterPage() {
		// Providers come from the filter's defaults only the first time; after that, the same list
		// with its selections is handed to the filter screen.
		if(mFilterProviders == null) {
			mFilterProviders = mFilter.getDefaultFilterProviders();
		}
		Intent intent = ActivityFilter.getLaunchIntent(mActivity, mFilterProviders, mFilter);
		BaseActivity.attachDrawerPositionToIntent(intent, getCurrentDrawerPosition());
		startActivityForResult(intent, ActivityFilter.REQUEST_CODE_GET_IDS);
	}

	/**
	 * Keeps the existing map instance when there is one.
	 */
	private void clearParamsMap() {
		if(mQueryParams == null) {
			mQueryParams = new HashMap<>();
		} else {
			mQueryParams.clear();
		}
	}

	private void clearSelectedFilterProviders() {
		if(mFilterProviders != null) {
			int size = mFilterProviders.size();
			for(int i = 0; i < size; i++) {
				mFilterProviders.get(i).clearSelectedItems();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case ActivityFilter.REQUEST_CODE_GET_IDS: {
				// On OK, the returned providers replace the current ones and the query map is
				// rebuilt from their selections. The list becomes FILTERED when that produced any
				// parameter, and RECENTS otherwise.
				if(resultCode == Activity.RESULT_OK) {
					setDisplayType(DisplayType.FILTERED);
					mFilterProviders = data.getParcelableArrayListExtra("filter_providers");
					resetFilterQueryMap();
					// mQueryParams is never null here, because resetFilterQueryMap creates it
					// through clearParamsMap.
					if(mQueryParams.size() == 0) {
						setDisplayType(DisplayType.RECENTS);
					} else {
						setDisplayType(DisplayType.FILTERED);
					}
					displayList();
					mFilter.sendAnalyticsListFilterAddedEvent(mActivity);
					handleOkActivityResult(mFilterProviders);
					invalidateFilterIcon();
				}
				break;
			}
		}
	}

	/**
	 * Hook for subclasses, called after an OK filter result has been applied; it does nothing
	 * here.
	 */
	protected void handleOkActivityResult(ArrayList<FilterProvider> filterItems) { }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mDisplayType != null) {
			mDisplayType.attachTo(outState);
		}
		if(mFilterProviders != null) {
			outState.putParcelableArrayList("filter_providers", mFilterProviders);
		}
		if(mFilter != null) {
			outState.putParcelable("filter", mFilter);
		}
		// An empty query is not saved; on restore it defaults to the empty string.
		if(!TextUtils.isEmpty(mPrevQueryText)) {
			outState.putString(EXTRA_QUERY_TEXT_PREV, mPrevQueryText);
		}
		// Saves a copy of the filtered results so a restored FILTERED view can show them without a
		// new request.
		ArrayList<PrmFilterable> filteredItems = mAdapterFilterable.getItems();
		if(filteredItems != null) {
			outState.putParcelableArrayList(EXTRA_FILTER_LIST, filteredItems);
		}
		outState.putBoolean("filter_applied", mFilterApplied);
	}

	/**
	 * Reads back what onSaveInstanceState wrote; a missing display type falls back to RECENTS.
	 */
	private void restoreFromSavedState(@Nullable Bundle savedState) {
		if(savedState != null) {
			mFilter = savedState.getParcelable("filter");
			mPrevQueryText = savedState.getString(EXTRA_QUERY_TEXT_PREV, "");
			setDisplayType(DisplayType.detachFrom(savedState));
			if(mDisplayType == null) {
				setDisplayType(DisplayType.RECENTS);
			}
			mFilterProviders = savedState.getParcelableArrayList("filter_providers");
			mFilterItemsFromState = savedState.getParcelableArrayList(EXTRA_FILTER_LIST);
			mFilterApplied = savedState.getBoolean("filter_applied", false);
		}
	}

	/**
	 * Switches to FILTERED as soon as one provider has a selected value, for example one provider
	 * with one item chosen. With no providers or no selections, recents are shown.
	 */
	private void invalidateListByFilterProviders() {
		boolean showRecents = true;
		if(mFilterProviders != null) {
			for(FilterProvider provider : mFilterProviders) {
				ArrayList<FilterItem> filterItems = provider.getSelectedValues();
				if(filterItems != null && filterItems.size() > 0) {
					showRecents = false;
					break;
				}
			}
		}
		setDisplayType(showRecents ? DisplayType.RECENTS : DisplayType.FILTERED);
		displayList();
	}

	private void invalidatePageParameters() {
		if(mQueryParams != null && mQueryParams.containsKey("offset")) {
			mQueryParams.remove("offset");
		}
	}

	private void invalidateFilterIcon() {
		// Recomputed from the providers; the options menu is then invalidated so
		// onPrepareOptionsMenu sets the icon.
		mFilterApplied = FilterUtils.isFilterApplied(mFilterProviders);
		invalidateOptionsMenu();
	}

	/**
	 * Rebuilds mQueryParams from scratch by letting each provider add its selected values; with no
	 * providers the display falls back to RECENTS.
	 */
	protected void resetFilterQueryMap() {
		clearParamsMap();
		if(mFilterProviders == null || mFilterProviders.size() == 0) {
			// There are no FilterProviders to pull data from,
			// so display recent searches.
			setDisplayType(DisplayType.RECENTS);
			invalidatePageParameters();
		} else {
			invalidatePageParameters();
			for(FilterProvider filterProvider : mFilterProviders) {
				filterProvider.addSelectedValuesToMap(mQueryParams);
			}
			if(mQueryParams == null || mQueryParams.size() == 0) {
				setDisplayType(DisplayType.RECENTS);
				setDisplayType(DisplayType.FILTERED);
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Repeats of the last text are ignored. Non-empty text puts the filterable adapter on the
		// list and schedules a debounced search. Empty text cancels the pending search, empties
		// the results, drops "q" and lets the provider selections decide which list to show.
		boolean handled = false;
		if(!TextUtils.equals(newText, mPrevQueryText)) {
			int length = newText.length();
			mPrevQueryText = newText;
			if(length > 0) {
				if(!mFilterAdapterSet) {
					mList.setAdapter(mAdapterFilterable);
					mFilterAdapterSet = true;
				}
				addSearchRunnable(newText);
				handled = true;
			} else {
				mSearchHandler.removeCallbacks(mSearchRunnable);
				mAdapterFilterable.clear();
				// Query cleared: drop the search term and show the list
				// implied by the selected filter providers
				if(mQueryParams == null) {
					mQueryParams = new HashMap<>();
				}
				mQueryParams.remove("q");
				invalidateListByFilterProviders();
			}
		}
		return handled;
	}

	@Override
	public void onPreSearch() {
		// Called through the search callback when a search starts; switching to FILTERED makes the
		// empty state and paging apply to search results.
		showProgress(true);
		mIsUserFiltering = true;
		setDisplayType(DisplayType.FILTERED);
		removeFooterView();
	}

	@Override
	public void onPostSearch(ArrayList<PrmFilterable> results) {
		// A null or empty results list shows the empty container in place of the list.
		showProgress(false);
		invalidateEmptyView(results);
		setEmptyViewInformation();
		mIsUserFiltering = false;
	}

	private void addSearchRunnable(String query) {
		// The pending runnable is removed first, so only the last text typed within SEARCH_DELAY
		// is searched: typing "a" then "ab" quickly runs one search, for "ab".
		mSearchHandler.removeCallbacks(mSearchRunnable);
		mSearchRunnable.setQuery(query);
		Timber.d("Adding Search runnable. Query: %s", query);
		mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
	}

	/**
	 * Fetches the next page only while FILTERED and when the headless fragment reports more
	 * content; the page comes back as a PrmFilterableApiEvent under the filtered tag.
	 */
	protected EndlessListScrollListener mScrollListener = new EndlessListScrollListener() {
		@Override
		public void onLoadMore(int totalItemsCount) {
			if(mHeadlessFrag != null && mHeadlessFrag.isMoreContentAvailable(DISPLAY_TYPE_FILTERED)
					&& mDisplayType == DisplayType.FILTERED) {
				new PrmFilterFetchService.Builder()
					.filter(mFilter)
					.url(mHeadlessFrag.getNextUrl(DISPLAY_TYPE_FILTERED))
					.callingTag(DISPLAY_TYPE_FILTERED)
					.start(mActivity);
				showProgress(true);
				// The progress row stays until removeFooterView runs, when results arrive or when
				// no more content is available.
				mAdapterFilterable.addProgressRow();
			} else {
				removeFooterView();
			}
		}
	};

	@OnItemClick(R.id.provider_list)
	public void onItemClick(int position) {
		PrmFilterable filterable;
		// The position is looked up in whichever adapter mList shows; in recents, rows of type 0
		// are headers and have no item.
		if(mFilterAdapterSet) {
			filterable = (PrmFilterable) mAdapterFilterable.getItem(position);
		} else {
			ActivityProvidersMain.ProvidersListItem item = (ActivityProvidersMain.ProvidersListItem) mAdapterRecents.getItem(position);
			// Header rows are not clickable
			if(item.type == 0) {
				return;
			}
			filterable = item.item;
		}
		mFilter.onFilterableItemClicked(filterable);
		// A click while a filter is applied clears every selection and parameter and queues a
		// return to recents for the next onResume.
		if(mFilterApplied) {
			clearParamsMap();
			clearSelectedFilterProviders();
			resetFilterQueryMap();
			invalidateFilterIcon();
			mDisplayType = DisplayType.RECENTS;
			mReloadList = true;
		}
		if(mFilter.reloadListOnResume()) {
			mReloadList = true;
		}
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean onBackPressed() {
		boolean handled = true;
		// Consumes back only to collapse an expanded search view.
		if(!mSearchView.isIconified()) {
			mSearchView.setIconified(true);
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onPagesChanged(boolean isCurrentPage) {
		// When the page is left, the query is cleared and the search view collapsed; the cleared
		// text goes through onQueryTextChange, which resets the list.
		if(!isCurrentPage) {
			mSearchView.setQuery("", false);
			if(!mSearchView.isIconified()) {
				mSearchView.setIconified(true);
			}
		}
	}

	@Override
	public void onEventMainThread(ApiFailureEvent event) {
		// Only failures from this fragment's two fetch tags are handled.
		if(event.isCaller(DISPLAY_TYPE_RECENT) || event.isCaller(DISPLAY_TYPE_FILTERED)) {
			Utils.showGenericApiError(this);
			mSearchView.clearFocus();
			showProgress(false);
			invalidateEmptyView();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(PrmFilterableApiEvent event) {
		// Skipped when the fragment is not added, since getString and the views need an attached
		// fragment.
		if(isAdded()) {
			if(event != null) {
				String callingTag = event.getCallingTag();
				ArrayList<PrmFilterable> filterables = event.getFilterableItems();
				if(filterables != null) {
					// Recent results get a header row with the filter's recents title only when at
					// least one item came back; for example, three results give four rows.
					if(TextUtils.equals(callingTag, DISPLAY_TYPE_RECENT)) {
						mAdapterRecents.clear(true);
						if(filterables.size() > 0) {
							ActivityProvidersMain.ProvidersListItem item = new ActivityProvidersMain.ProvidersListItem(getString(mFilter.getRecentsListTitleResId()));
							mAdapterRecents.addItem(item);
						}
						for(PrmFilterable filterable : filterables) {
							ActivityProvidersMain.ProvidersListItem item = new ActivityProvidersMain.ProvidersListItem(filterable);
							mAdapterRecents.addItem(item, true);
						}
					} else if(TextUtils.equals(callingTag, DISPLAY_TYPE_FILTERED)) {
						// The event decides whether this batch replaces the current results or is
						// added to them.
						mAdapterFilterable.addAll(filterables, event.shouldReplaceAll(), true);
						setDisplayType(DisplayType.FILTERED);
					}
				}
			}
			// Progress, empty state and footer are updated even when the event or its items are
			// null.
			showProgress(false);
			invalidateEmptyView();
			removeFooterView();
		}
	}

	/**
	 * Judges emptiness from the given results rather than from the adapter.
	 */
	private void invalidateEmptyView(ArrayList<PrmFilterable> filterables) {
		boolean empty = false;
		switch(mDisplayType) {
			case RECENTS:
				if(filterables == null || filterables.size() == 0) {
					empty = true;
				}
				break;
			case FILTERED:
				if(filterables == null || filterables.size() == 0) {
					empty = true;
				}
				break;
		}
		setEmptyViewState(empty);
	}

	private void setEmptyViewState(boolean empty) {
		// The list and the empty container are always shown one at a time.
		mList.setVisibility(empty ? View.GONE : View.VISIBLE);
		mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void invalidateEmptyView() {
		// Checks the adapter that belongs to the current display type, so an empty recents adapter
		// does not matter while FILTERED.
		boolean empty = false;
		switch(mDisplayType) {
			case RECENTS:
				empty = mAdapterRecents.isEmpty();
				break;
			case FILTERED:
				empty = mAdapterFilterable.isEmpty();
				break;
		}
		setEmptyViewState(empty);
	}

	@Override
	public void setEmptyViewInformation() {
		switch(mDisplayType) {
			case RECENTS:
				// A filter may give no start text (0 or less), which falls back to the default;
				// during a typed search the "none" text is used instead.
				int res = mFilter.getEmptyViewStartTextResource();
				mEmptyTv.setText(mIsUserFiltering ? R.string.provider_empty_none :
						res > 0 ? res : R.string.provider_empty_start_default);
				break;
			case FILTERED:
				mEmptyTv.setText(R.string.provider_empty_none);
				break;
		}
		int drawableRes = mFilter.getEmptyViewIconResource();
		// Without a positive icon resource, the current image is kept.
		if(drawableRes > 0) {
			mEmptyIcon.setImageResource(drawableRes);
		}
	}

	private void removeFooterView() {
		// The footer is removed only when the adapter reports that its progress row is showing.
		if(mAdapterFilterable.isProgressShowing()) {
			mList.removeFooterView(mAdapterFilterable.getProgressRow());
		}
	}

	@Override
	public void onClick(View v) { }

	/**
	 * Forgets the last query so that typing the same text after reopening starts a search again;
	 * returning false lets the search view close as usual.
	 */
	@Override public boolean onClose() {
		mPrevQueryText = "";
		return false;
	}

	/**
	 * Holds server search results: performFilter runs the search for typed text, and getView lets
	 * each item draw its own row.
	 */
	protected class PrmFilterableItemAdapter extends BaseFilterScrollAdapter<PrmFilterable> {

		private static final String EXTRA_ITEMS = "items";

		public PrmFilterableItemAdapter(Context context, ListView listView) {
			super(context, listView);
			items = new ArrayList<>();
		}

		@Override
		protected ArrayList<PrmFilterable> performFilter(String prefix, ArrayList<PrmFilterable> newValues, ArrayList<PrmFilterable> currentValues) {
			try {
				Ion.getDefault(mActivity).cancelAll(DISPLAY_TYPE_FILTERED);
				if(mQueryParams == null) {
					mQueryParams = new HashMap<>();
				}
				invalidatePageParameters();
				// The typed prefix replaces any earlier "q" while the other parameters stay, so a
				// search is combined with the provider selections.
				mQueryParams.put("q", prefix);
				String url = FragmentProvidersFilter.this.mFilter.getUrl(mQueryParams, mActivity);
				String json = ZalbenoApi.getJsonFromServer(mActivity, url, DISPLAY_TYPE_FILTERED);
				if(TextUtils.isEmpty(json)) {
					PrmSearchException.throwAndCatch(new PrmSearchException(url, prefix));
				}
				ArrayList<PrmFilterable> items = FragmentProvidersFilter.this.mFilter.serializeJson(json);
				if(items != null) {
					newValues.addAll(items);
				}
			} catch (ApiException e) {
				Timber.e(e, "Error searching for providers. Query: %s", prefix);
				newValues = null;
			} catch (Exception e) {
				Timber.d(e, "Error searching for providers. Query: %s", prefix);
				newValues = null;
			}
			return newValues;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			PrmFilterable prov = items.get(i);
			return getViewForProvider(prov, mInflater, convertView, viewGroup);
		}

		void clear() {
			if(items != null) {
				items.clear();
			}
			notifyDataSetChanged();
		}

		void attachToBundle(Bundle outState) {
			if(items != null) {
				outState.putParcelableArrayList(EXTRA_ITEMS, (ArrayList) items);
			}
		}

		void detachFromBundle(Bundle inState) {
			if(inState != null) {
				items = inState.getParcelableArrayList(EXTRA_ITEMS);
			}
		}

		ArrayList<PrmFilterable> getItems() {
			// Returns a copy, so onSaveInstanceState stores a snapshot separate from the adapter's
			// own list.
			return items != null ? new ArrayList<>(items) : null;
		}
	}

	/**
	 * Both adapters build their rows here, so each item draws its own view.
	 */
	View getViewForProvider(PrmFilterable provider, LayoutInflater inflater, View convertView, ViewGroup viewGroup) {
		return provider.createViewForDisplayList(provider, inflater, convertView, viewGroup);
	}

	protected void setDisplayType(DisplayType displayType) {
		mDisplayType = displayType;
	}

	/**
	 * A single runnable reused for every search; setQuery overwrites the text before each post, so
	 * it always searches the latest text.
	 */
	private class SearchRunnable implements Runnable {
		private String query;
		@Override
		public void run() {
			Timber.d("Performing search. Query: %s", query);
			// mSearchHandler was created in onCreate on the main thread, so this runs there and
			// passes the query to the adapter's Filter.
			mAdapterFilterable.getFilter().filter(query);
			mFilter.sendAnalyticsListSearchedEvent(mActivity);
		}

		void setQuery(String query) {
			this.query = query;
		}
	}

	/**
	 * Shows recent searches as a title row followed by item rows; its performFilter returns
	 * newValues unchanged, so text filtering does not narrow this list.
	 */
	class RecentsAdapter extends ActivityProvidersMain.HeaderAdapter {

		private static final String EXTRA_ITEMS = "items";

		public RecentsAdapter(Context context) {
			super(context);
		}

		@Override
		protected ArrayList<ActivityProvidersMain.ProvidersListItem> performFilter(String prefix,
				ArrayList<ActivityProvidersMain.ProvidersListItem> newValues,
				ArrayList<ActivityProvidersMain.ProvidersListItem> currentValues) {
			return newValues;
		}

		@Override
		protected View getNormalView(int position, View convertView, ViewGroup viewGroup) {
			// Casts the row to ProvidersListItem and draws the item it carries.
			PrmFilterable provider = ((ActivityProvidersMain.ProvidersListItem) items.get(position)).item;
			return getViewForProvider(provider, mInflater, convertView, viewGroup);
		}

		void attachToBundle(Bundle outState) {
			if(items != null) {
				outState.putParcelableArrayList(EXTRA_ITEMS, (ArrayList) items);
			}
		}

		void detachFromBundle(Bundle inState) {
			if(inState != null) {
				items = inState.getParcelableArrayList(EXTRA_ITEMS);
			}
		}
	}
}
