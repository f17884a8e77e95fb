/*
 * Shows a searchable, filterable list of providers for a Territory and lets the user pick from it
 * in one of two modes. In multi-select mode each row has a checkbox tracked in the inner adapter's
 * checked set, select-all and deselect-all change that set, and the done action stores the
 * selection on the Territory and returns it to the host activity with RESULT_OK. In single-select
 * mode the bottom toolbar and done action are hidden and a row click posts a ProviderClickEvent on
 * the bus. onCreate reads the newInstance arguments, lets saved state override territory,
 * selection and mode, and picks the filter providers; onCreateView then injects views and calls
 * setupList, which hands any restored selection to the adapter.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.SearchView;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.filter.FilterUtils;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.filter.PrmProviderFilter;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.list.CheckableListViewHolder;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import timber.log.Timber;

public class FragmentProviderSelector extends FragmentProvidersFilter {

    public static final String TAG = "FragmentProviderSelector";

    /**
     * Mode values kept under EXTRA_STATE; any other value takes the default branches, so the
     * toolbar stays visible, row clicks do nothing and no checkboxes are shown.
     */
    public static final int STATE_MULTI_SELECT = 0x7F28;
    public static final int STATE_SINGLE_SELECT = 0x9040;

    private static final String EXTRA_TITLE_RES_ID = "title_res_id";
    private static final String EXTRA_INCLUDE_TERRITORY_FILTER = "extra_include_territory_filter";
    private static final String EXTRA_SELECTED_ITEMS = "selected_items";
    private static final String EXTRA_STATE = "state";

    @InjectView(R.id.providers_toolbar)
    View mBottomToolbar;

    @InjectView(R.id.toolbar_progress)
    SmoothProgressBar mProgress;

    private Territory mTerritory;
    /**
     * Selection read from saved state; setupList passes it to the adapter once and then sets it to
     * null.
     */
    private ArrayList<PrmFilterable> mSelectedItems;
    private boolean mIncludeDefaultFilter;

    /**
     * Stays -1 when the argument is missing, and onResume only applies values above zero.
     */
    @StringRes
    private int mTitleResId;

    private int mState;

    /**
     * All values go into the arguments bundle; the territory uses the literal key "territory",
     * which onSaveInstanceState and onCreate also use.
     */
    public static FragmentProviderSelector newInstance(Territory territory,
                                                       @State int state,
                                                       @StringRes int titleResId,
                                                       boolean includeDefaultFilter) {
        FragmentProviderSelector fragment = new FragmentProviderSelector();
        Bundle args = new Bundle();
        args.putParcelable("territory", territory);
        args.putInt(EXTRA_STATE, state);
        args.putInt(EXTRA_TITLE_RES_ID, titleResId);
        args.putBoolean(EXTRA_INCLUDE_TERRITORY_FILTER, includeDefaultFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter and display type are set before super.onCreate, so they are already in place
        // when the parent's onCreate runs; the setDisplayType override forces FILTERED whatever is
        // passed.
        mFilter = PrmProviderFilter.newInstance();
        setDisplayType(DisplayType.FILTERED);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTerritory = args.getParcelable("territory");
            // A missing mode defaults to multi-select.
            mState = args.getInt(EXTRA_STATE, STATE_MULTI_SELECT);
            mTitleResId = args.getInt(EXTRA_TITLE_RES_ID, -1);
            mIncludeDefaultFilter = args.getBoolean(EXTRA_INCLUDE_TERRITORY_FILTER, false);
        }

        // Saved state wins over the arguments for territory and mode; the title and the
        // default-filter flag come only from the arguments.
        if (savedInstanceState != null) {
            mTerritory = savedInstanceState.getParcelable("territory");
            mSelectedItems = savedInstanceState.getParcelableArrayList(EXTRA_SELECTED_ITEMS);
            mState = savedInstanceState.getInt(EXTRA_STATE, STATE_MULTI_SELECT);
        }

        setHasOptionsMenu(true);

        // Three cases: territory with default filters, territory without them (empty filter), and
        // no territory (empty filter).
        if (mTerritory != null) {
            if (mIncludeDefaultFilter) {
                // Default Filter types should be added
                mFilterApplied = true;
                // A territory that already carries filter providers, for example ones stored by
                // handleOkActivityResult, reuses them instead of rebuilding.
                if (mTerritory.getFilterProviders() == null) {
                    mFilterProviders = FilterUtils.buildProviderSelectorFilterTypes(mTerritory);
                } else {
                    mFilterProviders = mTerritory.getFilterProviders();
                }
            } else {
                // Default Filter types should NOT be added --> build an empty filter
                mFilterProviders = FilterUtils.buildProviderSelectorFilterTypes(null);
            }
        } else {
            // Build an empty FilterProviders (no Territory has been selected)
            mFilterProviders = FilterUtils.buildProviderSelectorFilterTypes(mTerritory);
        }

        resetFilterQueryMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_providers_selector, container, false);
        // Views must be injected before setupList, which uses mList and attaches the adapter to
        // it.
        ButterKnife.inject(this, v);
        mSearchView = (SearchView) v.findViewById(R.id.specialty_searchview);
        setupList();
        // Both calls keep the search field expanded instead of collapsing to an icon.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        // State --> Different Views
        switch (mState) {
            // Single-select hides the bottom toolbar; every other mode value leaves it visible.
            case STATE_SINGLE_SELECT:
                mBottomToolbar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTitleResId > 0) {
            mActivity.setTitle(mTitleResId);
        }
    }

    @Override
    protected void setupList() {
        // The adapter is built only once per fragment instance and reused when the view is
        // recreated; it reads mState only at construction.
        if (mAdapterFilterable == null) {
            mAdapterFilterable = new ProviderSelectorAdapter(mActivity, mList, mState);
            mAdapterFilterable.setSearchCallback(this);
        }
        mList.setOnScrollListener(mScrollListener);
        // A restored selection takes priority over the territory's stored one; once it is nulled,
        // a later call falls back to the territory's selection.
        if (mSelectedItems != null) {
            addSelectedItems(mSelectedItems);
            // RESET
            mSelectedItems = null;
        } else if (mTerritory != null) {
            ArrayList<PrmFilterable> preSelectedItems = mTerritory.getSelectedProviders();
            addSelectedItems(preSelectedItems);
        }
    }

    /**
     * Does nothing on null or empty input; otherwise it adds to the adapter's checked set, so
     * existing checks are kept.
     */
    private void addSelectedItems(ArrayList<PrmFilterable> preSelectedItems) {
        // Restore selected items if any
        if (preSelectedItems != null && preSelectedItems.size() > 0) {
            getAdapter().setSelectedItems(preSelectedItems);
        }
    }

    @Override
    protected void setTitle() {
        mActivity.setTitle(R.string.filter_select_providers);
    }

    @Override
    protected void setSearchViewWidth() {
        super.setSearchViewWidth();
    }

    @Override
    protected void handleOkActivityResult(ArrayList<FilterProvider> filterItems) {
        if (mTerritory != null) {
            mTerritory.setFilterProviders(filterItems);
        } else {
            Timber.e("Error adding a list of FilterProviders in the onActivityResult. mTerritory == null.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_provider_selector, menu);
        // Kept so setMenuItemVisibility can toggle it later; it stays null until the menu is
        // created.
        mMenuItemFilter = menu.findItem(R.id.action_filter);

        // Single-select reports a choice at once through the bus, so the done action is hidden.
        if (mState == STATE_SINGLE_SELECT) {
            MenuItem doneMenuItem = menu.findItem(R.id.action_done);
            if (doneMenuItem != null) {
                doneMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @OnItemClick(R.id.provider_list)
    public void onItemClick(View v, int position) {
        if (mSearchView != null) {
            Utils.closeKeyboard(mSearchView, mActivity);
        }

        switch (mState) {
            case STATE_MULTI_SELECT:
                CheckBox check = (CheckBox) v.findViewById(R.id.item_specialty_name);
                if (check != null) {
                    boolean checked = check.isChecked();
                    // Toggling the checkbox fires the listener set in getView, which updates the
                    // checked set; notifyDataSetChanged then redraws and refreshes the title.
                    // Example: with 2 rows checked, tapping an unchecked row makes the count 3 and
                    // the title shows the plural for 3.
                    check.setChecked(!checked);
                }
                getAdapter().notifyDataSetChanged();
                break;
            case STATE_SINGLE_SELECT:
                // The cast expects the adapter's items to be Provider instances.
                Provider p = (Provider) mAdapterFilterable.getItem(position);
                BusProvider.post(new ProviderClickEvent(p));
                break;
            default:
                // Something has gone horribly wrong --> should not happen...
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTerritory != null) outState.putParcelable("territory", mTerritory);
        // getSelectedItems returns null for an empty selection, so nothing is saved then and
        // onCreate restores a null mSelectedItems.
        ArrayList<PrmFilterable> selectedItems = getAdapter().getSelectedItems();
        if (selectedItems != null) outState.putParcelableArrayList(EXTRA_SELECTED_ITEMS, selectedItems);
        outState.putInt(EXTRA_STATE, mState);
    }

    @OnClick(R.id.providers_selector_btn_select_all)
    public void onSelectAllClicked() {
        getAdapter().selectAll();
    }

    @OnClick(R.id.providers_selector_btn_deselect_all)
    public void onDeselectAllClicked() {
        getAdapter().deselectAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Home closes the screen without setting a result; done goes through validation first.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                positiveButtonClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * With no selection it only shows a snackbar and the screen stays open; otherwise the
     * selection is written to the territory, which is returned under the extra
     * "prm_activity_host".
     */
    private void positiveButtonClicked() {
        final ArrayList<PrmFilterable> selectedItems = getAdapter().getSelectedItems();
        Timber.d("");
        if (selectedItems == null || selectedItems.size() == 0) {
            // No item selected --> display warning
            SnackUtils.make(mActivity).text(R.string.territories_provider_selector_error_empty).show();
            return;
        }
        mTerritory.setSelectedProviders(selectedItems);
        Intent data = new Intent();
        data.putExtra("prm_activity_host", mTerritory);

        mActivity.setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void finish() {
        // The transition is overridden right after finish so the closing animation is used for
        // this exit.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
    }

    @Override
    protected void setDisplayType(DisplayType displayType) {
        // The argument is ignored, so neither the call in onCreate nor any other caller can change
        // the display type.
        mDisplayType = DisplayType.FILTERED;
    }

    @Override
    public void onClick(View v) {
        setMenuItemVisibility(false);
    }

    @Override
    public boolean onClose() {
        setMenuItemVisibility(true);
        // Returning false lets the SearchView run its default close handling after the filter item
        // is shown again.
        return false;
    }

    private void setMenuItemVisibility(boolean visible) {
        if (mMenuItemFilter != null) {

            // On tablets the filter item's visibility is never changed here.
            if (!Utils.isTablet(mActivity)) {
                mMenuItemFilter.setVisible(visible);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 10, both OK and cancel close this screen as well; other result codes
        // leave it open.
        if (requestCode == 10) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                case Activity.RESULT_CANCELED:
                    finish();
            }
        }
    }

    private ProviderSelectorAdapter getAdapter() {
        // setupList creates a ProviderSelectorAdapter for mAdapterFilterable, which this cast
        // relies on.
        return (ProviderSelectorAdapter) mAdapterFilterable;
    }

    /**
     * Event to identify when an item in the list is selected
     */
    public static class ProviderClickEvent {
        private Provider provider;

        public ProviderClickEvent(Provider provider) {
            this.provider = provider;
        }

        public Provider getProvider() {
            return provider;
        }
    }

    // ** Misc ** //

    private class ProviderSelectorAdapter extends PrmFilterableItemAdapter {

        /**
         * Selection is kept by item equality, so duplicates collapse, and it can hold items that
         * the current filter hides.
         */
        private Set<PrmFilterable> checkedItems = new HashSet<>();
        private boolean showChecks;

        public ProviderSelectorAdapter(Context context, ListView listView, int state) {
            super(context, listView);
            // Fixed at construction: only multi-select shows checkboxes.
            showChecks = state == STATE_MULTI_SELECT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CheckableListViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_checkable_text_two_line, viewGroup, false);
                viewHolder = new CheckableListViewHolder(convertView);
                // Default visibilities
                viewHolder.tvSubject.setVisibility(View.GONE);
                // Checkbox visibility is set only when a row is inflated, which works because
                // showChecks never changes after construction.
                viewHolder.checkBox.setVisibility(showChecks ? View.VISIBLE : View.GONE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CheckableListViewHolder) convertView.getTag();
            }

            final PrmFilterable filterable = items.get(position);
            viewHolder.tvTitle.setText(filterable.getFilterString());
            String subject = filterable.getSubtitleString();
            viewHolder.tvSubject.setText(subject);
            // Overrides the default set at inflation, so a reused row shows its subtitle only when
            // this item has one.
            viewHolder.tvSubject.setVisibility(TextUtils.isEmpty(subject) ? View.GONE : View.VISIBLE);

            if (showChecks) {
                // When convertView is reused, the previous listener would still be registered and unchecking.
                // In order to prevent the check we need to unregister the listener first and then re-register it
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(checkedItems.contains(filterable));
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener captures this row's item, so user taps and the setChecked
                        // in onItemClick both update the set for the right item.
                        if (isChecked) {
                            checkedItems.add(filterable);
                        } else {
                            checkedItems.remove(filterable);
                        }
                    }
                });
            }
            return convertView;
        }

        void selectAll() {
            // Adds every item in the current list, filtered or not, and keeps any earlier checks
            // on hidden items; with a null list nothing happens and no refresh is done.
            if (items != null) {
                for (PrmFilterable filterable : items) {
                    checkedItems.add(filterable);
                }
                notifyDataSetChanged();
            }
        }

        void deselectAll() {
            if (checkedItems != null) {
                // Clears every check, including ones on items hidden by the filter, then refreshes
                // the rows and the title.
                checkedItems.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        ArrayList<PrmFilterable> getItems() {
            // Returns a copy, so callers cannot change the adapter's list through it.
            return new ArrayList<>(items);
        }

        ArrayList<PrmFilterable> getSelectedItems() {
            // Returns null instead of an empty list when nothing is checked, which callers test
            // for; the copy's order follows HashSet iteration, not list order.
            return checkedItems == null || checkedItems.size() == 0 ? null : new ArrayList<>(checkedItems);
        }

        void setSelectedItems(ArrayList<PrmFilterable> selectedItems) {
            // Union with the current checks; a null list is ignored.
            if (selectedItems != null) checkedItems.addAll(selectedItems);
        }

        void addSelectedItem(PrmFilterable item) {
            // Recreates the set if it is null before adding.
            if (checkedItems == null) checkedItems = new HashSet<>();
            checkedItems.add(item);
        }

        /**
         * Drops checks on items missing from the current list. Example: checked {A, B} and items
         * [A, C] leave {A}; if either collection is empty, nothing changes.
         */
        void compareSelectedWithCurrentSet() {
            if (items == null || checkedItems == null || items.size() == 0 || checkedItems.size() == 0) {
                return;
            }

            Iterator<PrmFilterable> itr = checkedItems.iterator();
            while(itr.hasNext()){
                PrmFilterable filterable = itr.next();
                if(!items.contains(filterable)) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    itr.remove();
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Every data change also refreshes the title, so the count shown follows the checked
            // set.
            super.notifyDataSetChanged();
            invalidateTitle();
        }

        void invalidateTitle() {
            // isAdded guards getString, which needs an attached fragment; single-select keeps its
            // own title.
            if (isAdded() && mState != STATE_SINGLE_SELECT) {
                // Example: 0 checked gives the default "select providers" title; 3 checked gives
                // the plural string with 3 filled in.
                int count = checkedItems == null ? 0 : checkedItems.size();
                String title = count == 0 ?
                        getString(R.string.filter_select_providers) :
                        mActivity.getResources().getQuantityString(R.plurals.provider_selected, count, count);
                mActivity.setTitle(title);
            }
        }
    }

    @Override
    protected void showProgress( boolean show ) {
        //-- Display progress dialog --//
        mProgress.setVisibility( show? View.VISIBLE : View.INVISIBLE );

        //-- start or stop progress indeterminate --//
        if ( show ) {
            // The bar and its drawable are started or stopped together so the animation matches
            // the visibility.
            mProgress.progressiveStart();
            ((SmoothProgressDrawable)mProgress.getIndeterminateDrawable()).start();
        } else {
            mProgress.progressiveStop();
            ((SmoothProgressDrawable)mProgress.getIndeterminateDrawable()).stop();
        }
    }

    /**
     * Marks the mode ints taken by newInstance; it is kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}
}
