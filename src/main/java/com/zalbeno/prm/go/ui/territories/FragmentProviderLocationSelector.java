/*
 * Lets the user tick which of a provider's locations belong to a territory, tracks how that
 * differs from the starting mapping, and sends the final selection to a presenter. Arguments
 * supply the provider, an optional location list and the territory; onActivityCreated asks the
 * presenter to load locations, and onProviderLocationsRetrieved fills the adapter and preselects
 * the presenter's existing locations. Checkbox changes in the adapter update mAddedLocations and
 * mRemovedLocations against that existing set, which decides whether the done item shows and how
 * the confirmation dialog is worded. Confirming passes the whole selection to
 * attachProviderLocationsToTerritory, and onAddProviderSucceeded closes the activity with
 * RESULT_OK. The sets survive recreation through saved state, and a load interrupted by onPause is
 * run again in onResume.
 */
package com.zalbeno.prm.go.ui.territories;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.ixlato.lib.component.recycler.DhDividerItemDecoration;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.presenters.IProviderLocationListPresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.ProviderLocationsListPresenter;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.ui.interfaces.EmptyView;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmProviderLocationListView;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as its presenter's view, as the row click listener of its own list and as the owner of
 * the change-tracking sets that the inner adapter writes to.
 */
public class FragmentProviderLocationSelector extends BasePresenterFragment<PrmProviderLocationListView,
        IProviderLocationListPresenter<PrmProviderLocationListView>> implements RecyclerItemClickSupport.OnItemClickListener, PrmProviderLocationListView, EmptyView {

    public static final String TAG = Utils.getLogTag(FragmentProviderLocationSelector.class);

    /**
     * Keys for saved instance state only; the arguments use the literal keys written in
     * newInstance.
     */
    private static final String EXTRA_SELECTED_LOCATIONS = "selected_locations";
    private static final String EXTRA_ADDED_LOCATIONS = "added_locations";
    private static final String EXTRA_REMOVED_LOCATIONS = "removed_locations";

    //Set to true to make sure not to overwrite the selected locations when inflating the view(ex. Screen orientation change)
    private boolean mIgnoreSelected;

    //Tracks whether the locations load finished, or was cancelled by onPause and must run again.
    private boolean mLocationsRetrieved;
    /**
     * Set by onPause only while no result has arrived; onResume clears it and starts the load
     * again.
     */
    private boolean mLoadCancelled;

    /**
     * Fetched once in onCreate and kept under the raw interface type for the rest of the fragment.
     */
    private IProviderLocationListPresenter mPresenter;
    private LocationsAdapter mAdapter;

    //Final save data
    private ArrayList<ProviderLocation> mProviderLocations;
    private Provider mProvider;
    private Territory mTerritory;

    /**
     * These fields are bound in onCreateView and nulled in onDestroyView, so they are valid only
     * between those two calls.
     */
    @InjectView(R.id.location_selector_recycler)
    RecyclerView mRecyclerView;
    @InjectView(R.id.empty_view_icon)
    ImageView mEmptyViewIcon;
    @InjectView(R.id.empty_view_tv)
    TextView mEmptyViewTv;
    @InjectView(R.id.alerts_empty_container)
    View mEmptyContainer;

    // Privates for keeping track of changes.
    private Set<ProviderLocation> mAddedLocations;
    /**
     * Holds locations from the presenter's existing set that are now unchecked. Both tracking sets
     * are created lazily, and a null set counts as empty in didChangeOccur.
     */
    private Set<ProviderLocation> mRemovedLocations;
    /**
     * Set of retrieved locations that are already mapped to mTerritory.
     */
    private Set<ProviderLocation> mExistingLocations;

    /**
     * providerLocations may be null; all three values are read back by the same literal keys in
     * onCreate.
     */
    public static FragmentProviderLocationSelector newInstance(@NonNull Provider provider, @Nullable ArrayList<ProviderLocation> providerLocations, @NonNull Territory territory) {
        FragmentProviderLocationSelector fragment = new FragmentProviderLocationSelector();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("provider_locations", providerLocations);
        extras.putParcelable("provider", provider);
        extras.putParcelable("territory", territory);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve data from bundle
        Bundle args = getArguments();
        if (args != null) {
            mProviderLocations = args.getParcelableArrayList("provider_locations");
            mProvider = args.getParcelable("provider");
            mTerritory = args.getParcelable("territory");
        }

        // Without arguments or a provider, creation fails here, before the presenter is fetched.
        if (mProvider ==  null) {
            throw new IllegalStateException("You must set a provider location.");
        }

        // Only the change sets are restored here; the selection is restored in onCreateView,
        // because that is where the adapter is created.
        if (savedInstanceState != null) {
            ArrayList<ProviderLocation> added = savedInstanceState.getParcelableArrayList(EXTRA_ADDED_LOCATIONS);
            if (added != null) {
                mAddedLocations = new HashSet<>(added);
            }

            ArrayList<ProviderLocation> removed = savedInstanceState.getParcelableArrayList(EXTRA_REMOVED_LOCATIONS);
            if (removed != null) {
                mRemovedLocations = new HashSet<>(removed);
            }
        }

        // Without this the options menu callbacks below are not invoked, and the done item never
        // appears.
        setHasOptionsMenu(true);

        mPresenter = (IProviderLocationListPresenter)getPresenter();
    }

    /**
     * The tag depends on the provider, e.g. TAG followed by "_ProviderId: 42" for id 42, or TAG
     * alone when no provider is set.
     */
    @Override
    protected String getPresenterTag() {
        return TAG + (mProvider == null ? "" : "_ProviderId: " + mProvider.getId());
    }

    @Override
    protected PresenterFactory<IProviderLocationListPresenter<PrmProviderLocationListView>> getPresenterFactory() {
        return new PresenterFactory<IProviderLocationListPresenter<PrmProviderLocationListView>>() {
            @NonNull
            @Override
            public IProviderLocationListPresenter<PrmProviderLocationListView> createPresenter() {
                // Each call to the factory builds a new ProviderLocationsListPresenter.
                return new ProviderLocationsListPresenter();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_location_selector, container ,false);
        ButterKnife.inject(this, v);

        //Recycler View
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DhDividerItemDecoration(mActivity, 1));
        // Row clicks are routed to onItemClick, which toggles the row's checkbox.
        RecyclerItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);

        // An adapter that outlives its view keeps its selection, so saved state is applied only to
        // a new adapter. mIgnoreSelected is set whenever state exists, even if no selection was
        // saved, so a user who unchecked everything is not reselected by the next result.
        if (mAdapter == null) {
            mAdapter = new LocationsAdapter(mActivity);
            if (savedInstanceState != null) {
                ArrayList<ProviderLocation> selected = savedInstanceState.getParcelableArrayList(EXTRA_SELECTED_LOCATIONS);
                // replaceSelectedItems ignores a null or empty list, leaving the new adapter's
                // selection empty.
                mAdapter.replaceSelectedItems(selected);
                mIgnoreSelected = true;
            }
        }
        mRecyclerView.setAdapter(mAdapter);

        setEmptyViewInformation();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Start to load other locations;
        mPresenter.loadProviderLocations(mProvider, mTerritory, mProviderLocations);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle(R.string.provider_add_title_choose_locations);
        if (mLoadCancelled) {
            mLoadCancelled = false;
            mPresenter.loadProviderLocations(mProvider, mTerritory, mProviderLocations);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending load is cancelled; if no result has come in yet, the flag makes onResume
        // start it again.
        mPresenter.cancel();
        if (!mLocationsRetrieved) {
            mLoadCancelled = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the bound views are released; mAdapter and its selection stay with the fragment
        // instance.
        ButterKnife.reset(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddedLocations != null) {
            // The sets are stored as ArrayLists for the Bundle, and onCreate turns them back into
            // HashSets.
            outState.putParcelableArrayList(EXTRA_ADDED_LOCATIONS, new ArrayList<>(mAddedLocations));
        }
        if (mRemovedLocations != null) {
            outState.putParcelableArrayList(EXTRA_REMOVED_LOCATIONS, new ArrayList<>(mRemovedLocations));
        }

        ArrayList<ProviderLocation> selected = mAdapter.getSelectedItems();
        // An empty selection is not written, so restoring it reads null and leaves the new adapter
        // empty.
        if (selected != null && selected.size() > 0) {
            outState.putParcelableArrayList(EXTRA_SELECTED_LOCATIONS, selected);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem check = menu.findItem(R.id.action_done);
        if (check != null) {
            // The checkbox listener calls invalidateOptionsMenu after each change, so visibility
            // follows the change sets as they grow or empty.
            check.setVisible(didChangeOccur());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                onDoneClicked();
                break;
            default:
                break;
        }
        // The super result is still returned after the done action has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int i, long l) {
        // Toggling the checkbox fires its change listener, so a row click and a direct tap take
        // the same tracking path.
        CheckBox check = mAdapter.getCheckBox(view);
        check.setChecked(!check.isChecked());
    }

    @Override
    public void onProviderLocationsRetrieved(@Nullable ArrayList<ProviderLocation> locations) {
        // Marks the load as done, so a later onPause does not schedule a reload.
        mLocationsRetrieved = true;
        mAdapter.replaceAll(locations, true);
        addItemsToExistingTerritoriesList(locations);
        // The event is posted even when locations is null or empty.
        BusProvider.post(new ProviderLocationsFetchedEvent(locations, mProvider, mTerritory));
        invalidateEmptyView();

        // The preselection is skipped once after a restore, so it does not overwrite the restored
        // selection; the flag is then cleared so later results preselect again.
        if (!mIgnoreSelected) {
            mAdapter.addSelectedItems(mPresenter.getExistingLocations());
        } else {
            mIgnoreSelected = false;
        }
    }

    /**
     * Left empty: this fragment registers no back-press handling.
     */
    @Override
    protected void addBackPressedListener(BaseActivity.OnBackPressedListener listener) {
    }

    @Override
    protected void removeBackPressedListener(BaseActivity.OnBackPressedListener listener) {
    }

    @Override
    public void onAddProviderSucceeded() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * When nothing changed, the selection is uploaded without a dialog. Otherwise the wording
     * follows the change sets: both non-empty gives the update text, only added gives add, only
     * removed gives remove. For example, ticking one new location and unticking one existing
     * location gives the update wording.
     */
    private void onDoneClicked() {
        if (!didChangeOccur()) {
            //There was no adjustments to existing locations.
            uploadLocationChanges();
        } else {
            int messageRes;
            int positiveActionRes;
            if (mAddedLocations != null && mAddedLocations.size() > 0 &&
                    mRemovedLocations != null && mRemovedLocations.size() > 0) {
                //Mixed set of locations
                messageRes = R.string.provider_add_confirmation_message_update;
                positiveActionRes = R.string.action_update;
            } else if (mAddedLocations != null && mAddedLocations.size() > 0) {
                //All new locations
                messageRes = R.string.provider_add_confirmation_message_add;
                positiveActionRes = R.string.action_add;
            } else if (mRemovedLocations != null && mRemovedLocations.size() > 0) {
                //All removed notChecked
                messageRes = R.string.provider_add_confirmation_message_remove;
                positiveActionRes = R.string.action_remove;
            } else {
                //This should never occur;
                return;
            }

            // The negative button has no listener and only dismisses the dialog; only the positive
            // button uploads.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.provider_add_confirmation_title)
                    .setMessage(messageRes)
                    .setNegativeButton(R.string.action_cancel, null)
                    .setPositiveButton(positiveActionRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadLocationChanges();
                        }
                    })
                    .show();
        }
    }

    /**
     * Check if anything was changed from the original set of {@link com.zalbeno.prm.go.model.ProviderLocation}
     * that are located in {@link com.zalbeno.prm.go.model.Territory}.
     *
     * @return {@code true} if something was added or removed from the territory, {@code false} otherwise.
     */
    private boolean didChangeOccur() {
        return (mAddedLocations != null && mAddedLocations.size() > 0) ||
                (mRemovedLocations != null && mRemovedLocations.size() > 0);
    }

    /**
     * Upload location adjustments to {@link com.zalbeno.prm.go.model.Territory}.
     */
    private void uploadLocationChanges() {
        // The whole current selection is sent, not the added and removed differences.
        ArrayList<ProviderLocation> selectedLocations = mAdapter.getSelectedItems();
        mPresenter.attachProviderLocationsToTerritory(mProvider, mTerritory, selectedLocations);
    }

    private void addItemsToExistingTerritoriesList(ArrayList<ProviderLocation> locations) {
        // A null or empty list returns before the set is created.
        if (locations == null || locations.size() == 0) {
            return;
        }

        if (mExistingLocations == null) {
            mExistingLocations = new HashSet<>();
        }

        int size = locations.size();
        for (int i = 0; i < size; i++) {
            ProviderLocation location = locations.get(i);
            if (location.isTerritoryMapped()) {
                mExistingLocations.add(location);
            }
        }
    }

    @Override
    public void invalidateEmptyView() {
        // The list is treated as empty when there is no adapter yet or it has no items; the list
        // and the empty container are always shown exclusively.
        boolean isEmpty = (!(mAdapter != null && mAdapter.getItemCount() != 0));
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mEmptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyViewInformation() {
        mEmptyViewTv.setText(R.string.provider_add_no_locations);
        mEmptyViewIcon.setImageResource(R.drawable.ic_empty_practice);
    }

    /**
     * Check if the given location is one of the {@link com.zalbeno.prm.go.model.ProviderLocation}s that
     * were already associated to {@link com.zalbeno.prm.go.model.Territory}.
     *
     * @return {@code true} if the object was checked and bound to mTerritory, {@code false} otherwise.
     */
    private boolean wasInitiallySelected(@NonNull ProviderLocation location) {
        boolean result = false;
        // Before the presenter exists, or when it has no existing set, every location counts as
        // not initially selected.
        if (mPresenter != null) {
            Set<ProviderLocation> exitingLocations = mPresenter.getExistingLocations();
            if (exitingLocations != null && exitingLocations.contains(location)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only locations that were not initially mapped are recorded as additions. For example, if
     * existing location A is unchecked it goes into the removed set; if it is checked again,
     * removeFromDeletedSet takes it out and nothing is added, so didChangeOccur is false again.
     */
    private void addToAddedSet(@NonNull ProviderLocation location) {
        if (!wasInitiallySelected(location)) {
            if (mAddedLocations == null) {
                mAddedLocations = new HashSet<>();
            }
            mAddedLocations.add(location);
        }
    }

    private void removeFromAddedSet(@NonNull ProviderLocation location) {
        if (mAddedLocations == null) {
            mAddedLocations = new HashSet<>();
        }
        mAddedLocations.remove(location);
    }

    /**
     * Only initially mapped locations are recorded as removals; unticking a newly ticked location
     * just drops it from the added set.
     */
    private void addToDeletedSet(@NonNull ProviderLocation location) {
        if (wasInitiallySelected(location)) {
            if (mRemovedLocations == null) {
                mRemovedLocations = new HashSet<>();
            }
            mRemovedLocations.add(location);
        }
    }

    private void removeFromDeletedSet(@NonNull ProviderLocation location) {
        if (mRemovedLocations == null) {
            mRemovedLocations = new HashSet<>();
        }
        mRemovedLocations.remove(location);
    }

    /**
     * Keeps the ticked locations in its own set, apart from the item list; its checkbox listener
     * also updates the fragment's change sets.
     */
    class LocationsAdapter extends DhBaseRecyclerAdapter<ProviderLocation, LocationsAdapter.LocationsViewHolder> {

        private Set<ProviderLocation> selectedLocations;

        public LocationsAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
            selectedLocations = new HashSet<>();
        }

        @Override
        public LocationsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new LocationsViewHolder(inflater.inflate(R.layout.item_location_selector, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(LocationsViewHolder locationsViewHolder, int i) {
            // final so the checkbox listener below can capture the location of this binding.
            final ProviderLocation location = items.get(i);
            String name = location.getName();
            locationsViewHolder.tvTitle.setText(name);
            // Empty values hide their TextView, so rows show only the fields they have.
            locationsViewHolder.tvTitle.setVisibility( TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);

            String address = location.getReadableAddress();
            locationsViewHolder.tvAddress.setText(address);
            locationsViewHolder.tvAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

            String phone = location.getPhone();
            locationsViewHolder.tvPhone.setText(phone);
            locationsViewHolder.tvPhone.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);

            //Need to null out the listener in case the view was reused before adding a new listener.
            locationsViewHolder.check.setOnCheckedChangeListener(null);
            // The checked state is set while no listener is attached, so binding is never recorded
            // as a user change.
            locationsViewHolder.check.setChecked(selectedLocations.contains(location));
            locationsViewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        //Checked
                        addToAddedSet(location);
                        removeFromDeletedSet(location);
                        selectedLocations.add(location);
                    } else if (selectedLocations.contains(location)) {
                        //Unchecked
                        removeFromAddedSet(location);
                        addToDeletedSet(location);
                        selectedLocations.remove(location);
                    }

                    invalidateOptionsMenu();
                }
            });
        }

        private CheckBox getCheckBox(@NonNull View view) {
            return (CheckBox) view.findViewById(R.id.item_location_selector_check);
        }

        @CheckResult
        @Nullable
        ArrayList<ProviderLocation> getSelectedItems() {
            // Returns a copy, so callers cannot change the selection; its order follows HashSet
            // iteration and is not defined.
            return selectedLocations == null ? null : new ArrayList<>(selectedLocations);
        }

        void addSelectedItems(Set<ProviderLocation> locations) {
            if (locations != null && locations.size() > 0) {
                // Merges into the current selection; null or empty input does nothing.
                selectedLocations.addAll(locations);
            }
        }

        void replaceSelectedItems(Collection<ProviderLocation> locations) {
            // Replaces the selection only when there is something to replace it with; null or
            // empty input keeps the current one.
            if (locations != null && locations.size() > 0) {
                selectedLocations.clear();
                selectedLocations.addAll(locations);
            }
        }

        class LocationsViewHolder extends ForegroundViewHolder {
            @InjectView(R.id.item_location_selector_check)
            CheckBox check;
            @InjectView(R.id.item_location_selector_tv_title)
            TextView tvTitle;
            @InjectView(R.id.item_location_selector_tv_address)
            TextView tvAddress;
            @InjectView(R.id.item_location_selector_tv_phone)
            TextView tvPhone;

            public LocationsViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void instantiateView(View itemView) {
                // Binds the four row fields from the item view through the holder injector.
                ButterKnife.inject(this, itemView);
            }
        }
    }

    /**
     * Event posted once the {@link com.zalbeno.prm.go.model.ProviderLocation}s of the provider have been retrieved.
     */
    public static class ProviderLocationsFetchedEvent {
        /**
         * The constructor stores the references exactly as given; locations may be null.
         */
        private ArrayList<ProviderLocation> locations;
        private Provider provider;
        private Territory territory;

        public ProviderLocationsFetchedEvent(ArrayList<ProviderLocation> locations, Provider provider, Territory territory) {
            this.locations = locations;
            this.provider = provider;
            this.territory = territory;
        }

        public ArrayList<ProviderLocation> getLocations() {
            return locations;
        }

        public Provider getProvider() {
            return provider;
        }

        public Territory getTerritory() {
            return this.territory;
        }
    }
}
