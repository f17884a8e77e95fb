/*
 * Shows an editable list of filter providers and their selected values inside a host activity, and
 * returns the edited providers as the activity result. Providers arrive as fragment arguments or,
 * when absent and the filter has remote providers, are fetched once through an Rx observable.
 * buildListFromFilterTypes flattens each provider into header, value and add rows held by
 * ProviderFilterAdapter2; tapping an add row launches ActivityFilterSelector, whose result is
 * merged back by key into mFilterTypes before the rows are rebuilt. Unchecking a value row removes
 * it from both its provider and the adapter, so mFilterTypes holds every edit the done action
 * hands back.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.utils.SnackUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

/**
 * Receives row taps for mFilterList through RecyclerItemClickSupport, registered in
 * setupRecyclerView.
 */
public class FragmentFilterList extends BaseFragment implements RecyclerItemClickSupport.OnItemClickListener {

    public static final String TAG = "FragmentFilterList";

    @InjectView(R.id.filter_list)
    RecyclerView mFilterList;
    /**
     * Created only once in setupRecyclerView and kept across onDestroyView, so a recreated view
     * gets the same rows back.
     */
    private ProviderFilterAdapter2 mAdapter;
    private PrmFilter mPrmFilter;
    /**
     * Providers edited in place by this screen and returned on done; null until the arguments
     * supply them or the remote fetch delivers.
     */
    private ArrayList<FilterProvider> mFilterTypes;
    /**
     * Set after a successful fetch so buildListFromFilterTypes starts no second fetch; stays false
     * after an error, leaving a retry possible.
     */
    private boolean mRemotesFetched;
    /**
     * Kept so onDestroyView can unsubscribe a fetch still in flight.
     */
    private Subscription mFetchSubscription;

    /**
     * The bundle is read in onCreate: "filter" holds the PrmFilter and "filter_type" the list of
     * FilterProvider objects.
     */
    public static FragmentFilterList newInstance(Bundle bundle) {
        FragmentFilterList f = new FragmentFilterList();
        f.setArguments(bundle);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true);
        if (bundle != null) {
            mPrmFilter = bundle.getParcelable("filter");
            mFilterTypes = bundle.getParcelableArrayList("filter_type");
        }
        // Saved state is only a fallback for the filter; onSaveInstanceState stores nothing else,
        // so mFilterTypes is only ever set from the arguments or a fetch.
        if (mPrmFilter == null && savedInstanceState != null) {
            mPrmFilter = savedInstanceState.getParcelable("filter");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_providers_filter, container, false);
        ButterKnife.inject(this, view);

        setupRecyclerView();

        return view;
    }

    private void setupRecyclerView() {
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relaying out the list itself on item changes.
        mFilterList.setHasFixedSize(true);
        mFilterList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        RecyclerItemClickSupport.addTo(mFilterList).setOnItemClickListener(this);
        if (mAdapter == null) {
            mAdapter = new ProviderFilterAdapter2(mActivity);
        }
        mFilterList.setAdapter(mAdapter);
        // Animates the single-row removals that removeItem reports through notifyItemRemoved.
        mFilterList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mAdapter exists when buildListFromFilterTypes fills it or
        // starts the fetch.
        buildListFromFilterTypes();
    }

    @Override public void onDestroyView() {
        // Stops fetch callbacks from rebuilding rows or showing a snackbar after the view is gone.
        if (mFetchSubscription != null) {
            mFetchSubscription.unsubscribe();
            mFetchSubscription = null;
        }
        super.onDestroyView();
    }

    @Override public void onResume() {
        super.onResume();
        if (mPrmFilter != null) {
            // Sent on every resume, including the return from ActivityFilterSelector, not only on
            // first display.
            mPrmFilter.sendAnalyticsFilterScreenView(mActivity);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up navigation cancels: the caller gets RESULT_CANCELED and no edited providers.
            case android.R.id.home:
                negativeButtonClicked();
                break;
            case R.id.action_done:
                positiveButtonClicked();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPrmFilter != null) {
            outState.putParcelable("filter", mPrmFilter);
        }
    }

    /**
     * Returns the whole mFilterTypes list under "filter_providers", including values removed by
     * unchecking and selections merged in from ActivityFilterSelector, since all edits are made on
     * these objects.
     */
    private void positiveButtonClicked() {
        Intent data = new Intent();
        data.putExtra("filter_providers", mFilterTypes);
        mActivity.setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void finish() {
        mActivity.finish();
        // Follows finish so the exit uses these animations instead of the default transition.
        mActivity.overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
    }

    private void negativeButtonClicked() {
        // No Intent is passed, so the caller receives null data.
        mActivity.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_GET_IDS is the request code used when an add row is clicked; results for
        // other codes are ignored.
        if (requestCode == ActivityFilterSelector.REQUEST_CODE_GET_IDS && data != null) {
            FilterProvider filterProvider = data.getParcelableExtra("filter_provider");
            // Runs before the result code is checked, so the full value list is taken over
            // whatever the outcome.
            setAllValues(filterProvider);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    setFilterItemResults(filterProvider, true);
                    // Clears silently; buildListFromFilterTypes then clears again with notify and
                    // refills from the updated selection.
                    mAdapter.clear(false);
                    buildListFromFilterTypes();
                    break;
                case Activity.RESULT_CANCELED:
                    // keep the current selection, only take over the next url
                    setFilterItemResults(filterProvider, false);
                    break;
            }
        }
    }

    /**
     * Copies the returned provider's complete value list onto every provider in mFilterTypes with
     * the same key; TextUtils.equals counts two null keys as equal, and a null returned provider
     * changes nothing.
     */
    private void setAllValues(FilterProvider returnedFilterProvider) {
        if (returnedFilterProvider != null) {
            for (FilterProvider filter : mFilterTypes) {
                if (TextUtils.equals(filter.getKey(), returnedFilterProvider.getKey())) {
                    filter.setAllValues(returnedFilterProvider.getAllValues());
                }
            }
        }
    }

    /**
     * With setSelectedItems true the matching provider's selection is replaced, not merged:
     * clearSelectedItems, then addSelectedItems. With false the selection is untouched and only
     * the next url can change.
     */
    private void setFilterItemResults(FilterProvider returnedFilterProvider, boolean setSelectedItems) {
        if (returnedFilterProvider != null) {
            for (FilterProvider filter : mFilterTypes) {
                if (TextUtils.equals(filter.getKey(), returnedFilterProvider.getKey())) {
                    if (setSelectedItems) {
                        filter.clearSelectedItems();
                        filter.addSelectedItems(returnedFilterProvider.getSelectedValues());
                    }
                    if (!TextUtils.isEmpty(returnedFilterProvider.getNextUrl())) {
                        //only set the next url. never clear it
                        filter.setNextUrl(returnedFilterProvider.getNextUrl());
                    }
                }
            }
        }
    }

    /**
     * Flattens mFilterTypes into rows in provider order. Example: provider A with two selected
     * values and an add button, then provider B with none and no add button, gives five rows:
     * header A, value, value, add A, header B. While mFilterTypes is still null, the other branch
     * fetches it instead.
     */
    private void buildListFromFilterTypes() {
        if (mFilterTypes != null) {
            mAdapter.clear(true);
            for (FilterProvider filterProvider : mFilterTypes) {
                // add a header for the filter, add all of its selected items, then an add button if wanted
                String key = filterProvider.getFilterListTitle(mActivity);
                // Rows are added without notify so the whole rebuild is reported by the
                // notifyDataSetChanged below.
                mAdapter.addItem(new ListItem(key), false);
                ArrayList<FilterItem> values = filterProvider.getSelectedValues();
                if (values != null) {
                    for (FilterItem item : values) {
                        mAdapter.addItem(new ListItem(item), false);
                    }
                }
                if (filterProvider.shouldShowAddButton()) {
                    // The add row carries the provider key, which onItemClick uses to find the
                    // provider again.
                    mAdapter.addItem(new ListItem(filterProvider.getAddButtonText(mActivity), filterProvider.getKey()), false);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (mPrmFilter.hasRemoteFilterProviders() && !mRemotesFetched) {
            // Reached only while no provider list exists; without remote providers, or once a
            // fetch has succeeded, nothing is shown.
            Observable<ArrayList<FilterProvider>> filterObservable = mPrmFilter.fetchFilterProviders(mActivity);
            // A null observable leaves the list empty and shows no progress.
            if (filterObservable != null) {
                showProgress(true);
                mFetchSubscription = filterObservable.subscribe(new Subscriber<ArrayList<FilterProvider>>() {
                    @Override public void onCompleted() {
                        Timber.d("");
                    }

                    // Errors leave mFilterTypes null and mRemotesFetched false, so the next call
                    // to buildListFromFilterTypes fetches again.
                    @Override public void onError(Throwable e) {
                        SnackUtils.make(mActivity)
                                  .actionText(R.string.territory_filter_list_fetch_error)
                                  .show();
                        showProgress(false);
                    }

                    @Override public void onNext(ArrayList<FilterProvider> filterProviders) {
                        // Storing the list first makes the recursive call below take the building
                        // branch rather than fetch again.
                        mFilterTypes = filterProviders;
                        mRemotesFetched = true;
                        buildListFromFilterTypes();
                        showProgress(false);
                    }
                });
            }
        }
    }

    @Override public void onItemClick(RecyclerView parent, View view, int position, long id) {
        ListItem item = mAdapter.getItem(position);
        if (item != null) {
            switch (item.type) {
                case ProviderFilterAdapter2.TYPE_CHECK: {
                    // Flipping the box fires the listener bound in onBindViewHolder, so tapping
                    // anywhere on a value row removes it just like tapping the box.
                    CheckBox check = (CheckBox) view.findViewById(R.id.item_filter_list_check);
                    check.setChecked(!check.isChecked());
                }
                break;
                case ProviderFilterAdapter2.TYPE_ADD: {
                    // The add row's pair holds the provider key second; if no provider in
                    // mFilterTypes matches it, nothing is launched.
                    FilterProvider filterProvider = FilterUtils.getFilterProviderForKey(item.itemPairInfo.second, mFilterTypes);
                    if (filterProvider != null) {
                        Intent intent = ActivityFilterSelector.getLaunchIntent(mActivity, mPrmFilter, filterProvider);
                        startActivityForResult(intent, ActivityFilterSelector.REQUEST_CODE_GET_IDS);
                    }
                }
                break;
                case ProviderFilterAdapter2.TYPE_HEADER:
                    // no op
                    break;
            }
        }
    }

    /**
     * Removes the value from the selected list of the first provider holding an item with the same
     * id, then stops, so an id present in two providers is removed from only one. Ids are compared
     * with TextUtils.equals.
     */
    private void removeFromProvider(FilterItem item) {

        FilterItem itemToRemove = null;

        for (FilterProvider provider : mFilterTypes) {
            ArrayList<FilterItem> selectedValues = provider.getSelectedValues();
            if (selectedValues != null) {

                for (FilterItem selectedItem : selectedValues) {
                    if (TextUtils.equals(item.getId(), selectedItem.getId())) itemToRemove = item;
                }

                if (itemToRemove != null) {
                    selectedValues.remove(itemToRemove);
                    break;
                }
            }
        }
    }

    /**
     * ListView adapter for the same rows; unlike ProviderFilterAdapter2 it derives each row's kind
     * from which ListItem fields are set and uses a separate layout per kind.
     */
    class ProviderFilterAdapter extends DhBaseAdapter<ListItem> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CHECK = 1;
        private static final int TYPE_ADD = 2;
        private static final int TYPE_COUNT = 3;

        public ProviderFilterAdapter(Context context) {
            super(context);
            items = new ArrayList<>();
        }

        @Override public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Checked in order: a non-empty header string wins, then a value row with no pair;
         * everything else is treated as an add row.
         */
        @Override public int getItemViewType(int position) {
            ListItem item = items.get(position);
            if (!(TextUtils.isEmpty(item.headerString))) {
                return TYPE_HEADER;
            } else if (item.itemPairInfo == null && item.item != null) {
                return TYPE_CHECK;
            }
            return TYPE_ADD;
        }

        @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                convertView = getHeaderView(position, convertView, viewGroup);
            } else if (type == TYPE_CHECK) {
                convertView = getCheckView(position, convertView, viewGroup);
            } else if (type == TYPE_ADD) {
                convertView = getAddView(position, convertView, viewGroup);
            }
            return convertView;
        }

        private View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            HeaderHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_header, viewGroup, false);
                holder = new HeaderHolder(convertView);
                convertView.setTag(holder);
                // Hidden once at inflation; only this method creates header views, so recycled
                // header views keep it hidden.
                holder.divider.setVisibility(View.GONE);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            ListItem item = items.get(position);
            holder.header.setText(item.headerString);

            return convertView;
        }

        private View getCheckView(final int position, View convertView, ViewGroup viewGroup) {
            CheckableHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_checkable_text_two_line, viewGroup, false);
                holder = new CheckableHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CheckableHolder) convertView.getTag();
            }
            ListItem item = items.get(position);

            holder.tvName.setText(item.item.getFilterString());
            // The listener is removed before the box is checked so re-checking a recycled row does
            // not trigger a removal; every shown value starts checked.
            holder.tvName.setOnCheckedChangeListener(null);
            holder.tvName.setChecked(true);
            holder.tvName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FilterItem item = items.get(position).item;
                    removeFromProvider(item);
                    mAdapter.removeItem(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private View getAddView(int position, View convertView, ViewGroup viewGroup) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView) mInflater.inflate(R.layout.item_single_list_item, viewGroup, false);
                // Icon and padding are set only on a newly inflated view; recycled add views
                // already carry them.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_grey, 0, 0, 0);
                tv.setCompoundDrawablePadding(FragmentFilterList.this.getResources().getDimensionPixelSize(R.dimen.default_padding));
            } else {
                tv = (TextView) convertView;
            }
            ListItem item = items.get(position);
            tv.setText(item.itemPairInfo.first);
            return tv;
        }

        /**
         * Null items leave nothing to clear; notify false lets a caller refill before a single
         * notification.
         */
        void clear(boolean notify) {
            if (items != null) {
                items.clear();
                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }

        class HeaderHolder {
            @InjectView(R.id.item_header_tv)
            TextView header;
            @InjectView(R.id.item_header_divider)
            View divider;

            HeaderHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }

        class CheckableHolder {
            @InjectView(R.id.item_specialty_name)
            CheckBox tvName;

            CheckableHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }

    /**
     * One row of the list, shaped by the constructor used: a value row, a header or an add row;
     * type holds the matching ProviderFilterAdapter2 constant, which onBindViewHolder switches on.
     */
    class ListItem {

        int type;
        FilterItem item;
        Pair<String, String> itemPairInfo;
        String headerString;
        /**
         * When true, unchecking the row removes the value from its provider but leaves the row on
         * screen.
         */
        boolean permanent;

        ListItem(FilterItem item) {
            this.item = item;
            type = ProviderFilterAdapter2.TYPE_CHECK;
            this.permanent = permanent;
        }

        ListItem(String headerString) {
            this.headerString = headerString;
            type = ProviderFilterAdapter2.TYPE_HEADER;
            this.permanent = permanent;
        }

        ListItem(String itemString, String key) {
            //String is the item, String second is the key
            itemPairInfo = new Pair<>(itemString, key);
            type = ProviderFilterAdapter2.TYPE_ADD;
            this.permanent = permanent;
        }
    }

    /**
     * RecyclerView adapter behind mFilterList; every row uses one layout, and binding shows only
     * the parts that match the ListItem's type.
     */
    class ProviderFilterAdapter2 extends DhBaseRecyclerAdapter<ListItem, ProviderFilterAdapter2.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CHECK = 1;
        private static final int TYPE_ADD = 2;

        public ProviderFilterAdapter2(Context context) {
            super(context);
            inflater = LayoutInflater.from(mActivity);
            items = new ArrayList<>();
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is not consulted; every holder contains header, value and add parts.
            View itemView = inflater.inflate(R.layout.item_filter_list, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            // Icon and padding are set once per holder and survive rebinding to other row types.
            holder.tvAddBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_grey, 0, 0, 0);
            holder.tvAddBtn.setCompoundDrawablePadding(FragmentFilterList.this.getResources().getDimensionPixelSize(R.dimen.default_padding));
            return holder;
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position) {

            final ListItem item = items.get(position);
            // Each case sets visibility explicitly because a holder last bound to another row type
            // may carry the opposite settings.
            switch (item.type) {
                case TYPE_HEADER:
                    holder.itemContainer.setVisibility(View.GONE);
                    holder.tvHeader.setVisibility(View.VISIBLE);
                    holder.dividerHeader.setVisibility(View.VISIBLE);
                    holder.tvHeader.setText(item.headerString);
                    break;
                case TYPE_CHECK:
                    holder.itemContainer.setVisibility(View.VISIBLE);
                    holder.tvCheck.setVisibility(View.VISIBLE);
                    holder.dividerItem.setVisibility(View.VISIBLE);
                    holder.tvHeader.setVisibility(View.GONE);
                    holder.tvAddBtn.setVisibility(View.GONE);
                    holder.dividerHeader.setVisibility(View.GONE);
                    FilterItem filterItem = item.item;
                    holder.tvCheck.setText(filterItem.getFilterString());
                    break;
                case TYPE_ADD:
                    holder.itemContainer.setVisibility(View.VISIBLE);
                    holder.tvAddBtn.setVisibility(View.VISIBLE);
                    holder.tvHeader.setVisibility(View.GONE);
                    holder.tvCheck.setVisibility(View.GONE);
                    holder.dividerHeader.setVisibility(View.GONE);
                    holder.dividerItem.setVisibility(View.GONE);
                    Pair<String, String> pair = item.itemPairInfo;
                    holder.tvAddBtn.setText(pair.first);
                    break;
            }

            // Detaching first means resetting the recycled box to checked cannot fire the old
            // removal listener; all rows bind as checked.
            holder.tvCheck.setOnCheckedChangeListener(null);
            holder.tvCheck.setChecked(true);
            holder.tvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FilterItem filterItem = item.item;
                    // Removal from the provider happens first and unconditionally, so the done
                    // result drops the value even for a permanent row.
                    removeFromProvider(filterItem);
                    if (!item.permanent) {
                        // Removes by FilterItem id rather than by bound position, since positions
                        // shift as rows are removed.
                        removeItem(filterItem, true);
                    }
                }
            });
        }

        /**
         * Fields are filled by ButterKnife in the constructor, before onCreateViewHolder touches
         * tvAddBtn.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.item_filter_list_header)
            TextView tvHeader;
            @InjectView(R.id.item_filter_list_header_divider)
            View dividerHeader;
            @InjectView(R.id.item_filter_list_check)
            CheckBox tvCheck;
            @InjectView(R.id.item_filter_list_add_btn)
            TextView tvAddBtn;
            @InjectView(R.id.item_filter_list_container_check)
            View itemContainer;
            @InjectView(R.id.item_filter_list_divider)
            View dividerItem;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Finds the first row whose FilterItem id matches and removes it; header and add rows
         * carry no FilterItem and are skipped. Example: rows header A, X, Y, add A and item Y give
         * posToRemove 2, and that index is reported to notifyItemRemoved.
         */
        void removeItem(FilterItem item, boolean notify) {
            int posToRemove = -1;
            int size = items.size();
            for (int i = 0; i < size ; i++) {
                ListItem listItem = items.get(i);
                if (listItem.item != null) {
                    if (TextUtils.equals(item.getId(), listItem.item.getId())) {
                        posToRemove = i;
                        break;
                    }
                }
            }
            // No match, such as a row already removed, leaves the list and its observers
            // untouched.
            if (posToRemove < 0) {
                return;
            }
            items.remove(posToRemove);
            if (notify) {
                notifyItemRemoved(posToRemove);
            }
        }
    }
}
