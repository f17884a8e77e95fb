/*
 * Shows a checkable, searchable list of options for the filter provider passed in the arguments,
 * and returns that provider with the chosen items to the hosting activity. Options come from the
 * provider's cached values, or from a service fetch whose results arrive as bus events while the
 * fragment is resumed. Scrolling to the end requests the next page through a next URL kept in the
 * headless fragment under TAG. Typing is debounced by a handler runnable that runs the adapter's
 * filter. That filter queries remotely when the provider builds a URL and otherwise matches
 * locally. For the one-off zip provider, the typed text becomes the selection after a length
 * check.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.FilterItemsAvailableEvent;
import com.zalbeno.prm.go.bus.api.MoreContentAvailableEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.list.BaseFilterScrollAdapter;
import com.zalbeno.prm.go.list.CheckableListViewHolder;
import com.zalbeno.prm.go.list.EndlessListScrollListener;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.model.ZipCodeItem;
import com.zalbeno.prm.go.utils.BaseFilterableAdapter;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import timber.log.Timber;

public class FragmentFilterSelector extends BaseFragment implements
        SearchView.OnQueryTextListener,
        BaseFilterableAdapter.SearchCallback<Specialty>,
        IApiResult {

    /**
     * Used as the caller group for API requests, failure events, cancellation and
     * headless-fragment next URLs, so all of these meet under the same key.
     */
    public static final String TAG = FragmentFilterSelector.class.getSimpleName();
    /**
     * Keys for the search state kept across recreation; the provider and filter are saved under
     * the literal keys "filter_provider" and "filter".
     */
    private static final String EXTRA_SEARCH_IN_PROGRESS = "search_in_progress";
    private static final String EXTRA_PREVIOUS_NEXT_URL = "previous_next_url";

    /**
     * Arguments are attached only when b is non-null, but onCreate dereferences the provider read
     * from them, so callers must pass "filter_provider".
     */
    public static FragmentFilterSelector newInstance(Bundle b) {
        FragmentFilterSelector fragment = new FragmentFilterSelector();
        if (b != null)
            fragment.setArguments(b);
        return fragment;
    }

    @InjectView(R.id.specialty_list)
    ListView mList;
    @InjectView(R.id.specialty_searchview)
    SearchView mSearchView;
    @InjectView(R.id.toolbar_progress)
    SmoothProgressBar mProgress;
    private FilterAdapter mAdapter;
    private PrmFilter mPrmFilter;
    private FilterProvider mFilterProvider;
    /**
     * Next-page URL stashed when a search starts, so it can be handed back to the headless
     * fragment once the query is cleared.
     */
    private String mPreviousNextApiUrl;
    //Handle search delay
    private static final long SEARCH_DELAY = 400;
    /**
     * A single handler and reusable runnable implement the search debounce; each new query
     * replaces the pending one.
     */
    private Handler mSearchHandler;
    private SearchRunnable mSearchRunnable;

    /**
     * True while the query text is non-empty; it suppresses endless-scroll paging and is saved
     * across recreation.
     */
    private boolean mSearchInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG);
        setHasOptionsMenu(true);

        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // delayed search runs on the main thread.
        mSearchHandler = new Handler();
        mSearchRunnable = new SearchRunnable();

        // Read args
        Bundle b = getArguments();
        if (b != null) {
            mFilterProvider = b.getParcelable("filter_provider");
            mPrmFilter = b.getParcelable("filter");
        }
        // The filter falls back to saved state when the arguments lack it, but the provider is
        // only read from the arguments at this point.
        if (mPrmFilter == null && savedInstanceState != null){
            mPrmFilter = savedInstanceState.getParcelable("filter");
        }
        // Needs mFilterProvider to be non-null, since setupApiFragment calls it directly.
        setupApiFragment();
    }

    /**
     * Registers the headless fragment under TAG, then seeds it with the provider's next URL when
     * that is non-empty and with its values when they are non-null.
     */
    private void setupApiFragment(){
        addHeadlessFragment(TAG);
        if (!TextUtils.isEmpty(mFilterProvider.getNextUrl()))
            mHeadlessFrag.addNextUrl(TAG, mFilterProvider.getNextUrl());
        if (mFilterProvider.getAllValues() != null)
            mHeadlessFrag.replaceFilterItemsIfNull(mFilterProvider.getAllValues());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_providers_filter_selector, container, false);
        ButterKnife.inject(this, v);
        // Both calls keep the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);

        mSearchView.setOnQueryTextListener(this);
        // The adapter is kept when the view is recreated, so its checked items live as long as the
        // fragment instance, not the view.
        if (mAdapter == null) {
            mAdapter = new FilterAdapter(mActivity, mList);
        }
        mList.setAdapter(mAdapter);
        // The endless listener drives paging through onLoadMore below.
        mList.setOnScrollListener(mEndlessListener);
        // Zip filters get a numeric keyboard that also allows a sign.
        if (FilterUtils.isZipFilter(mFilterProvider.getKey())) {
            mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so a saved provider is used only when the arguments did not supply
        // one.
        restoreFromSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before addFilterOptionsToList lets a fetch it starts deliver its bus events
        // to this fragment.
        BusProvider.register(this);
        setTextByKey();
        addFilterOptionsToList();
        if (mPrmFilter != null) {
            mPrmFilter.sendAnalyticsFilterOptionsScreenView(mActivity, mFilterProvider.getAnalyticsSuffix());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending API calls for TAG are cancelled and the bus is left, so no results or failures
        // are handled while paused.
        Utils.cancelApi(TAG);
        BusProvider.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true: home cancels, done either validates the typed zip or returns the checked
        // items, and anything else goes to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                negativeButtonClicked();
                break;
            case R.id.action_done:
                // For the one-off zip provider the query text, not a checked row, is the result.
                if (FilterUtils.isZipOneoff(mFilterProvider)) {
                    handleZipCode(mSearchView.getQuery().toString());
                } else {
                    positiveButtonClicked();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFilterProvider != null)
            outState.putParcelable("filter_provider", mFilterProvider);
        outState.putBoolean(EXTRA_SEARCH_IN_PROGRESS, mSearchInProgress);
        outState.putString(EXTRA_PREVIOUS_NEXT_URL, mPreviousNextApiUrl);
        if(mPrmFilter!=null)
            outState.putParcelable("filter", mPrmFilter);
    }

    private void restoreFromSavedInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if(mFilterProvider == null){
                mFilterProvider = savedInstanceState.getParcelable("filter_provider");
            }

            mSearchInProgress = savedInstanceState.getBoolean(EXTRA_SEARCH_IN_PROGRESS, false);
            mPreviousNextApiUrl = savedInstanceState.getString(EXTRA_PREVIOUS_NEXT_URL);
        }
    }

    @Override
    protected void showProgress(boolean show) {
        // For the one-off zip provider the bar is never shown or hidden here.
        if (!FilterUtils.isZipOneoff(mFilterProvider)) {
            if (show) {
                mProgress.setVisibility(View.VISIBLE);
                mProgress.progressiveStart();
                ((SmoothProgressDrawable) mProgress.getIndeterminateDrawable()).start();
            } else {
                mProgress.progressiveStop();
                ((SmoothProgressDrawable) mProgress.getIndeterminateDrawable()).stop();
                mProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setTextByKey() {
        mFilterProvider.getKey();
        int resId = mFilterProvider.getAddFilterTitleResId();
        // Ids that are not greater than zero fall back to defaults; for example, a provider
        // returning 0 gets filter_title_default as the title.
        mActivity.setTitle(resId > 0 ? resId : R.string.filter_title_default);

        resId = mFilterProvider.getQueryHintStringResId();
        mSearchView.setQueryHint(getString(resId > 0 ? resId : R.string.filter_query_hint_default));
    }

    /**
     * Rebuilds the rows on every resume. It clears them without notifying, re-applies the
     * provider's selections, fills from cached values or starts a fetch, then notifies once. A
     * null or empty value list triggers a fetch with an empty URL.
     */
    private void addFilterOptionsToList() {
        if (mAdapter == null) {
            mAdapter = new FilterAdapter(mActivity, mList);
        } else {
            mAdapter.clear(false);
        }
        addSelectedItems();

        ArrayList<FilterItem> values = mFilterProvider.getAllValues();
        if (values != null && values.size() > 0) {
            mAdapter.addAll(mFilterProvider.getAllValues(), true, false);
        } else {
            fetchListFromServer(mFilterProvider.getKey(), "");
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns progress on; the FilterItemsAvailableEvent and ApiFailureEvent handlers turn it off.
     */
    private void fetchListFromServer(@NonNull String filterKey, @Nullable String url) {
        mFilterProvider.fetchListFromService(mActivity, url, TAG);
        showProgress(true);
    }

    //Adds selected items to adapter checked items
    private void addSelectedItems() {
        // Merges into the adapter's checked set, which clear(false) leaves alone, so earlier
        // checks stay and duplicates collapse in the set.
        ArrayList<FilterItem> items = mFilterProvider.getSelectedValues();
        if (items != null && items.size() > 0) {
            mAdapter.setSelectedItems(items);
        }
    }

    /*****************
     * Bus Events
     *****************/

    @Override
    public void onEventMainThread(final ApiFailureEvent event) {
        // Only failures grouped under TAG are handled, including those posted from the adapter's
        // remote search.
        if (event.isCaller(TAG)) {
            mSearchView.clearFocus();
            SnackUtils.make(mActivity).text(R.string.api_failure_message_generic).show();
            showProgress(false);
        }
    }


    /**
     * No caller check is made, so any such event while registered replaces the provider's values
     * and adds them to the adapter. Progress and the progress row are removed even when the event
     * or its items are null.
     */
    public void onEventMainThread(FilterItemsAvailableEvent event){
        if(event!=null){
            ArrayList<FilterItem> items = event.getFilterItems();
            if(items!=null){
                mFilterProvider.setAllValues(items);
                mAdapter.addAll(items, true, true);
            }
        }
        showProgress(false);
        mAdapter.removeProgressView();
    }

    public void onEventMainThread(MoreContentAvailableEvent event){
        // Only non-empty next URLs are stored, so an empty one leaves the provider's previous URL
        // in place.
        if(event!=null && event.isCaller(TAG)){
            if(!TextUtils.isEmpty(event.getNextUrl())){
                mFilterProvider.setNextUrl(event.getNextUrl());
            }
        }
    }

    /*****************
     * Search Callbacks
     *****************/

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only the one-off zip provider acts on submit; returning false lets SearchView run its
        // default submit handling.
        if (FilterUtils.isZipOneoff(mFilterProvider)) {
            handleZipCode(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean result = false;
        if (!FilterUtils.isZipOneoff(mFilterProvider)) {
            // Typing "ca" stashes the headless next URL, unless one is already stashed. Clearing
            // to "" writes it back and resets the stash, so paging resumes where it stopped before
            // the search.
            mSearchInProgress = newText.length() > 0;
            if (mSearchInProgress) {
                if (TextUtils.isEmpty(mPreviousNextApiUrl)) {
                    mPreviousNextApiUrl = mHeadlessFrag.getNextUrl(TAG);
                }
            } else {
                if (!TextUtils.isEmpty(mPreviousNextApiUrl)) {
                    mHeadlessFrag.addNextUrl(TAG, mPreviousNextApiUrl);
                    mPreviousNextApiUrl = null;
                }
            }
            addSearchRunnable(newText);
            // Non-zip changes report as handled; the zip one-off only reacts on submit or done.
            result = true;
        }
        return result;
    }


    /*****************
     * Specialty  Adapter Callbacks
     *****************/

    @Override
    public void onPreSearch() {
        // Adapter search callbacks mirror the filter's start and end on the progress bar.
        showProgress(true);
    }

    @Override
    public void onPostSearch(ArrayList<Specialty> results) {
        showProgress(false);
    }

    /*****************
     * Search Runnable
     *****************/

    private void addSearchRunnable(String query) {
        // Debounce: typing "c", "ca" and "car" less than 400 ms apart removes each earlier post,
        // so only "car" is filtered, 400 ms after the last keystroke.
        mSearchHandler.removeCallbacks(mSearchRunnable);
        mSearchRunnable.setQuery(query);
        Timber.d("Adding Search runnable. Query: %s", query);
        mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
    }

    private class SearchRunnable implements Runnable {
        private String query;

        @Override
        public void run() {
            Timber.d("Performing search. Query: %s", query);
            // Every debounced run also sends a search analytics event with the provider's suffix.
            mAdapter.getFilter().filter(query);
            //Analytics
            AnalyticsHelper.sendProviderFilterSearchedEvent(mActivity, mFilterProvider.getAnalyticsSuffix());
        }

        void setQuery(String query) {
            this.query = query;
        }
    }

    /*****************
     * Item Click
     *****************/

    @OnItemClick(R.id.specialty_list)
    public void onItemClick(View v) {
        // Flipping the row's checkbox fires the listener set in getView, which updates the checked
        // set; rows without that id are ignored.
        CheckBox check = (CheckBox) v.findViewById(R.id.item_specialty_name);
        if (check != null) {
            check.setChecked(!check.isChecked());
        }
    }

    /*****************
     * Endless Scroll Listener
     *****************/
    private EndlessListScrollListener mEndlessListener = new EndlessListScrollListener() {
        @Override
        public void onLoadMore(int totalItemCount) {
            // Paging is skipped while a search is active, because the list then holds search
            // results.
            if (!mSearchInProgress) {


                // With more content for TAG, the next page is fetched and a progress row is shown.
                // Otherwise the provider's next URL is cleared and the progress row is removed.
                if (mHeadlessFrag != null && mHeadlessFrag.isMoreContentAvailable(TAG)) {
                    fetchListFromServer(mFilterProvider.getKey(), mHeadlessFrag.getNextUrl(TAG));
                    mAdapter.addProgressRow();
                } else {
                    mFilterProvider.setNextUrl("");
                    mAdapter.removeProgressView();
                }
            }
        }
    };

    /*****************
     * Zip
     *****************/

    private void handleZipCode(String s) {
        // The two length checks together require exactly five characters: "12345" becomes a
        // ZipCodeItem and the result is returned, while "1234" or "123456" only shows a toast.
        if (!TextUtils.isEmpty(s) && s.length() <= 5 && s.length() >= 5) {
            mAdapter.addSelectedItem(new ZipCodeItem(s));
            positiveButtonClicked();
        } else {
            Toast.makeText(mActivity, R.string.filter_error_zip_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /*****************
     * Result Buttons
     *****************/
    private void positiveButtonClicked() {
        Intent data = new Intent();
        // getSelectedItems returns null when nothing is checked, so the provider's selection is
        // cleared in that case. Either way the provider goes back under "filter_provider" with
        // RESULT_OK.
        ArrayList<FilterItem> checkedItems = mAdapter.getSelectedItems();
        if (checkedItems != null && checkedItems.size() > 0) {
            mFilterProvider.addSelectedItems(checkedItems, true);
        } else {
            mFilterProvider.clearSelectedItems();
        }
        data.putExtra("filter_provider", mFilterProvider);
        mActivity.setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void negativeButtonClicked() {
        // Cancel still returns the provider, without copying the adapter's checked items into it.
        Intent data = new Intent();
        data.putExtra("filter_provider", mFilterProvider);
        mActivity.setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private void finish() {
        mActivity.finish();
        // Called right after finish so the exit uses these animations instead of the default ones.
        mActivity.overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
    }

    /*****************
     * Helpers
     *****************/

    private String getTagForApi() {
        // Joins TAG and the provider key, for example "FragmentFilterSelector_x" for key "x".
        return TAG + "_" + mFilterProvider.getKey();
    }

    private String getQueryUrlByFilterKey(String query) {
        String key = mFilterProvider.getKey();
        // Only practice filter keys produce a query URL; any other key throws
        // IllegalStateException.
        if (FilterUtils.isPracticeFilter(key)) {
            return ZalbenoUrlProvider.build().practices().query(query).build(mActivity);
        } else {
            throw new IllegalStateException("You are attempting to fetch a Remote Query URL for a FilterProvider that does not support Remote Query URLs. " +
                    "FilterProvider key: " + key);
        }
    }

    /*****************
     * Filter Adapter
     *****************/

    class FilterAdapter extends BaseFilterScrollAdapter<FilterItem> {

        /**
         * Insertion-ordered and duplicate-free by equals; it survives clear(), so checks persist
         * across reloads of the rows.
         */
        private Set<FilterItem> checkedItems;

        public FilterAdapter(Context context, ListView listView) {
            super(context, listView);
            this.items = new ArrayList<>();
            checkedItems = new LinkedHashSet<>();
        }

        @Override
        protected ArrayList<FilterItem> performFilter(String prefix,
                                                       ArrayList<FilterItem> newValues,
                                                       ArrayList<FilterItem> values) {

            // With a URL from the provider, the matching items are fetched and parsed from JSON.
            // Otherwise a case-insensitive substring match runs over values, so prefix "car"
            // matches "Cardiology". newValues is returned either way.
            String url = mFilterProvider.buildRemoteFilterUrl(mContext, prefix);
            if(!TextUtils.isEmpty(url)){
                try {
                    String json = ZalbenoApi.getPracticesJson(mActivity, url, TAG);
                    ArrayList<FilterItem> filterItems = mFilterProvider.serializeSearchJson(json);
                    if(filterItems!=null){
                        newValues.addAll(filterItems);
                    }
                } catch (ApiException e) {
                    // On an API failure (other than a cancellation or a lost login) the error is
                    // logged and reported through ApiFailureEvent, and newValues is returned
                    // without remote items.
                    Timber.e(e, "Error filtering Items. ");
                    if (!e.isNoAuthEvent() && !e.isCancellationEvent(false)) {
                        ApiFailureEvent.build().exception(e).group(TAG).post();
                    }
                }
            }else {
                for (FilterItem item : values) {
                    if (item.getFilterString().toLowerCase().contains(prefix.toLowerCase())) {
                        newValues.add(item);
                    }
                }
            }
            return newValues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckableListViewHolder vh;
            // Recycled rows reuse the view holder stored in the tag; new rows inflate and store
            // one.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_checkable_text_two_line, parent, false);
                vh = new CheckableListViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (CheckableListViewHolder) convertView.getTag();
            }

            final FilterItem specialty = items.get(position);

            vh.tvTitle.setText(specialty.getFilterString());

            String subtitle = specialty.getFilterSubtitle();
            vh.tvSubject.setText(subtitle);
            // Empty or null subtitles hide the second line so the row collapses to one.
            vh.tvSubject.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

            // The old listener is detached first, so setting the checked state on a recycled row
            // doesn't add or remove the item it showed before.
            vh.checkBox.setOnCheckedChangeListener(null);
            vh.checkBox.setChecked(checkedItems.contains(specialty));
            // The new listener captures this position's item, keeping the checked set in step with
            // user taps.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedItems.add(specialty);
                    } else {
                        checkedItems.remove(specialty);
                    }
                }
            });

            return convertView;
        }

        /**
         * Only the rows are cleared, never the checked set; callers pass false to batch a single
         * notify later.
         */
        void clear(boolean notify) {
            if (items != null) {
                items.clear();
                if (notify) notifyDataSetChanged();
            }
        }

        ArrayList<FilterItem> getItems() {
            // Returns a copy, so callers can't change the adapter's rows.
            return new ArrayList<>(items);
        }

        ArrayList<FilterItem> getSelectedItems() {
            // Yields null, not an empty list, when nothing is checked; positiveButtonClicked
            // relies on the null check.
            return checkedItems == null || checkedItems.size() == 0 ? null : new ArrayList<>(checkedItems);
        }

        /**
         * Adds to the existing checks without removing any.
         */
        void setSelectedItems(ArrayList<FilterItem> items) {
            if (items != null) {
                checkedItems.addAll(items);
            }
        }

        void addSelectedItem(FilterItem item) {
            // Recreates the set if it is null before adding the zip item.
            if (checkedItems == null) {
                checkedItems = new LinkedHashSet<>();
            }
            checkedItems.add(item);
        }
    }
}
