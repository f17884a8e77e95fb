/*
 * Shows the custom activities of one PrmActivityHost in a recycler list, with a spinner that picks
 * the activity type to show. onCreate restores the host and spinner position, then obtains the
 * presenter from the base fragment. onCreateView binds views and sets up the list and spinner, and
 * onStart asks the presenter to load activities. A spinner change resets the query parameters and
 * reloads by type. The presenter answers through displayActivities, onActivityDeleted and
 * onActivityClosed. A long click on a writable item opens an action mode for multi-select; plain
 * clicks either post a click event on the bus or toggle selection.
 */
package com.zalbeno.prm.go.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.CreateNewActivityEvent;
import com.zalbeno.prm.go.bus.clickevents.ClickEventPrmActivityClicked;
import com.zalbeno.prm.go.list.PrmCustomSortedAdapter;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.presenters.CustomActivityPrmPresenter;
import com.zalbeno.prm.go.presenters.ICustomActivityPresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.views.PrmCustomActivitiesView;
import com.zalbeno.prm.go.widget.recylcer.LargeDivierItemDecoration;
import com.zalbeno.prm.go.widget.recylcer.PrmRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Fragment representing custom activities to be displayed to the user
 */
public class FragmentPrmCustomActivities  extends BasePresenterFragment<PrmCustomActivitiesView, ICustomActivityPresenter<PrmCustomActivitiesView>>
                                    implements PrmCustomActivitiesView,
                                               PrmCustomSortedAdapter.PrmActivitySearchCallback, RecyclerItemClickSupport.OnItemClickListener, RecyclerItemClickSupport.OnItemLongClickListener {


    /**
     * Prefix of the presenter tag built in getPresenterTag.
     */
    public static final String TAG = "FragCustomActivities";
    /**
     * Bundle key for the spinner position, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String EXTRA_CURRENT_POS = "current_pos";

    private ICustomActivityPresenter<PrmCustomActivitiesView> mActivitiesPresenter;
    private PrmCustomSortedAdapter mAdapter;
    private SpinnerAdapter mSpinnerAdapter;

    private PrmActivityHost mPrmActivityHost;
    /**
     * Index of the selected spinner item; the spinner listener compares new selections against it,
     * so reselecting the same position triggers no request.
     */
    private int mCurrentPos;
    private boolean mIsSearching; //indicates whether currently searching

    @InjectView(R.id.tasks_list)
    PrmRecyclerView mActivityList;
    @InjectView(R.id.activities_spinner)
    Spinner         mSpinnerOptions;
    @InjectView(R.id.empty_view_tv)
    TextView        mEmptyViewTv;
    @InjectView(R.id.empty_view_card)
    CardView        mEmptyViewCard;
    @InjectView(R.id.activities_spinner_host)
    FrameLayout     mSpinnerHost;

    /**
     * Rebuilt by invalidatePageParameters before each typed request, so it only ever carries the
     * sort entry.
     */
    private Map<String, String> mQueryParams;
    private boolean mFilterApplied;
    /**
     * Non-null only while multi-select mode is active; onItemClick and onItemLongClick branch on
     * it.
     */
    private ActionMode mActionMode;





    public FragmentPrmCustomActivities() {
        // Required empty public constructor
    }

    /**
     * The host goes under "prm_activity_host", the same key onCreate and onSaveInstanceState use.
     */
    public static FragmentPrmCustomActivities newInstance(PrmActivityHost prmActivityHost) {

        FragmentPrmCustomActivities fragment = new FragmentPrmCustomActivities();
        Bundle args = new Bundle();
        args.putParcelable("prm_activity_host", prmActivityHost);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        Bundle args = getArguments();
        // getPresenterTag dereferences the host, so it is read here, before super.onCreate.
        if (args != null) mPrmActivityHost = args.getParcelable("prm_activity_host");
        // Saved state wins over the arguments, and mCurrentPos keeps its default 0 when there is
        // no saved state.
        if (savedInstanceState != null) {
            mPrmActivityHost = savedInstanceState.getParcelable("prm_activity_host");
            mCurrentPos = savedInstanceState.getInt(EXTRA_CURRENT_POS);
        }
        super.onCreate(savedInstanceState);

        // An existing map is kept rather than replaced.
        if (mQueryParams == null) mQueryParams = new HashMap<>();
        mActivitiesPresenter = (ICustomActivityPresenter<PrmCustomActivitiesView>)getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("Test state saving: %s", this.toString());
        View view = inflater.inflate(R.layout.fragment_prm_activities, container, false);
        // Views must be bound before setupRecyclerView and setupSpinner, which use mActivityList
        // and mSpinnerOptions.
        ButterKnife.inject(this, view);
        setupRecyclerView();
        setupSpinner();
        FabUtils.setFabPadding(mActivity, mActivityList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and loads without a type filter; type-specific loads come from the
        // spinner through makeApiRequest.
        mActivitiesPresenter.loadActivities(mPrmActivityHost);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment stays registered only between onResume and onPause, so it receives
        // CreateNewActivityEvent only while resumed.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getPresenterTag() {

        // Appending the host's suffix gives each host a distinct presenter tag.
        return TAG + mPrmActivityHost.getPresenterTagSuffix();
    }


    @Override
    protected PresenterFactory<ICustomActivityPresenter<PrmCustomActivitiesView>> getPresenterFactory() {
        return new PresenterFactory<ICustomActivityPresenter<PrmCustomActivitiesView>>() {
            @NonNull
            @Override
            public ICustomActivityPresenter<PrmCustomActivitiesView> createPresenter() {

                // Returns a fresh CustomActivityPrmPresenter on each call.
                return new CustomActivityPrmPresenter();
            }
        };
    }


    private void makeApiRequest() {

        // Clears the parameters first, so each request carries only the sort entry.
        invalidatePageParameters();


        // The type comes from the spinner item at mCurrentPos, looked up through
        // getTypeByPosition.
        mActivitiesPresenter.loadActivitiesByType(mPrmActivityHost, mQueryParams, getTypeByPosition(mCurrentPos));
    }

    private void setupRecyclerView() {


        // The adapter is created once per fragment instance and reattached when the view is
        // recreated.
        if (mAdapter == null) {

            mAdapter = new PrmCustomSortedAdapter(mActivity, mPrmActivityHost, this);
        } //end if

        mActivityList.setAdapter(mAdapter);
        mActivityList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mActivityList.setLayoutManager(llm);
        mActivityList.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.ItemDecoration divider = new LargeDivierItemDecoration(mActivity);
        mActivityList.addItemDecoration(divider);

        // Item clicks and long clicks are routed to onItemClick and onItemLongClick on this
        // fragment.
        RecyclerItemClickSupport clickSupport = RecyclerItemClickSupport.addTo(mActivityList);


        clickSupport.setOnItemClickListener(this);
        clickSupport.setOnItemLongClickListener(this);

    }

    private void setupSpinner() {

        // SpinnerAdapter's constructor reads mPrmActivityHost, so the host must be restored before
        // the view is created.
        if (mSpinnerAdapter == null) mSpinnerAdapter = new SpinnerAdapter(mActivity);
        mSpinnerOptions.setAdapter(mSpinnerAdapter);

        // The listener is detached before selecting the restored position. Because the listener
        // skips positions equal to mCurrentPos, restoring the selection does not start a second
        // load.
        if (mCurrentPos > -1) {

            mSpinnerOptions.setOnItemSelectedListener(null);
            mSpinnerOptions.setSelection(mCurrentPos);
        }

        //set callback manually
        if (mSpinnerOptions.getOnItemSelectedListener() == null) {

            mSpinnerOptions.setOnItemSelectedListener(mSpinnerCallback);
        }

    }


    @Override
    public void displayActivities(ArrayList<IPrmCustomActivity> activities) {


        // A null list leaves the adapter unchanged, but the empty view is still refreshed.
        if (activities != null) mAdapter.addItems(activities, true);
        invalidateEmptyView();
        invalidateEmptyViewText();
    }

    @Override
    public ArrayList<IPrmCustomActivity> performRemoteFilter(String prefix, ArrayList<IPrmCustomActivity> newValues,
                                                             ArrayList<IPrmCustomActivity> currentValues,
                                                             IPrmCustomActivity currentProvider) {

        return null;
    }

    @Override
    public void onPreSearch() {


    }

    @Override
    public void onPostSearch(ArrayList<IPrmCustomActivity> results) {

    }

    /**
     * Receives CreateNewActivityEvent from the bus and opens the viewer in create mode, seeded
     * with an empty activity of the event's type, using request code 10.
     */
    public void onEventMainThread(CreateNewActivityEvent event) {

        if (event != null) {

            Intent intent = ActivityPrmCustomActivityViewer.getCreateLaunchIntent(mActivity, PrmActivityUtils.getEmptyCustomActivityByType(event.getActivityType()), mPrmActivityHost, -1);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Outside action mode, a click posts the tapped activity and its host to the bus. Inside
     * action mode, it toggles that row's selection and refreshes the mode.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {


        if (mActionMode == null) {

            IPrmCustomActivity a = mAdapter.getItem(position);
            BusProvider.post(new ClickEventPrmActivityClicked(a, mPrmActivityHost));
            return;
        } else {

            mAdapter.toggleSelection(position);
            invalidateActionMode();
        } //end if

    }

    /**
     * Starts multi-select only for items that are not read-only and only when no action mode is
     * active. It returns true just in that case, consuming the long click.
     */
    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {

        IPrmCustomActivity activity = mAdapter.getItem(position);
        boolean caught = false;
        if (!activity.isReadOnly() && mActionMode == null) {


            // The pressed item is selected before the mode starts, so onCreateActionMode sees a
            // count of 1 and shows a title instead of finishing.
            mAdapter.toggleSelection(position);
            mAdapter.toggleActionableItems();
            mActivity.startSupportActionMode(mActionModeCallback);
            caught = true;
        }

        return caught;
    }



    /**
     * Callback for the multi-select action mode. Creation records the mode, and destruction undoes
     * the selection state set up by onItemLongClick.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {


            // The mode must be stored before invalidateActionMode, which does nothing while
            // mActionMode is null.
            mActionMode = mode;
            mode.getMenuInflater().inflate(R.menu.menu_activity_select, menu);
            menu.findItem(R.id.action_activity_close);
            menu.findItem(R.id.action_activity_delete);
            invalidateActionMode();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {



            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clearing mActionMode returns clicks to normal behaviour. The second
            // toggleActionableItems pairs with the one in onItemLongClick.
            mActionMode = null;
            mAdapter.clearSelection();
            mAdapter.toggleActionableItems();
        }
    };


    /**
     * Spinner adapter listing the host's activity type options. Each row is a padded TextView
     * showing the option's title.
     */
    private class SpinnerAdapter extends DhBaseAdapter<PrmActivityFeedSpinnerItem> {

        Context context;
        private int padding;


        public SpinnerAdapter(Context context) {
            super(context);
            this.context = context;
            populateData();
            // The padding resource is read once and applied only to newly inflated rows.
            padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {


            TextView view;

            // A recycled row is reused as-is; a new row is inflated and padded.
            if (convertView == null) {


                view = (TextView)mInflater.inflate(R.layout.item_single_list_item, viewGroup, false);
                view.setPadding(padding, padding, padding, padding);

            } else {
                view = (TextView)convertView;
            }

            PrmActivityFeedSpinnerItem item = items.get(position);
            view.setText(item.title);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Dropdown rows use the same layout and binding as the collapsed spinner view.
            return getView(position, convertView, parent);  //we can call this directly, semantics are only for readability
        }

        /**
         * Refills the item list from the host's options, clearing the old items first so repeated
         * calls do not duplicate entries.
         */
        void populateData() {

            if (items == null) {

                items = new ArrayList<>();
            } else {
                items.clear();
            }

            items.addAll(mPrmActivityHost.getPrmActivityOptions(mActivity));

        }


    }

    /**
     * Acts only when the position differs from mCurrentPos. It then stores the new position,
     * updates the empty text, reloads activities of the new type and rebuilds the options menu.
     */
    private AdapterView.OnItemSelectedListener mSpinnerCallback = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


            if (position != mCurrentPos) {



                mCurrentPos = position;
                invalidateEmptyViewText();
                makeApiRequest();


                mActivity.invalidateOptionsMenu();


            } //end if
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    /**
     * A null list signals failure and leaves the adapter untouched; otherwise the deleted items
     * are removed from the list.
     */
    @Override
    public void onActivityDeleted(@Nullable ArrayList<IPrmCustomActivity> activitiesDeleted) {

        if (activitiesDeleted != null) {


            mAdapter.removeItems(activitiesDeleted);
            Toast.makeText(mActivity, R.string.activity_action_delete_success, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(mActivity, R.string.activity_action_delete_failure, Toast.LENGTH_SHORT).show();
        }
        //end if


    }

    /**
     * Same flow as onActivityDeleted: closed items leave the list, and the same delete success or
     * failure messages are shown.
     */
    @Override
    public void onActivityClosed(@Nullable ArrayList<IPrmCustomActivity> activitiesClosed) {

        if (activitiesClosed != null) {


            mAdapter.removeItems(activitiesClosed);
            Toast.makeText(mActivity, R.string.activity_action_delete_success, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(mActivity, R.string.activity_action_delete_failure, Toast.LENGTH_SHORT).show();
        }
        //end if
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Stores the host and spinner position under the keys onCreate reads back.
        outState.putParcelable("prm_activity_host", mPrmActivityHost);
        outState.putInt(EXTRA_CURRENT_POS, mCurrentPos);
    }

    private void invalidatePageParameters() {

        if (mQueryParams != null) {

            mQueryParams.clear();
            // Every typed request is sorted by the "-createdDate" key.
            mQueryParams.put("sort", "-createdDate");

        } //end if
    }

    /**
     * Expects position to be a valid index into the spinner adapter's items; the item's
     * activityType is passed to the presenter.
     */
    private int getTypeByPosition(int position) {

        PrmActivityFeedSpinnerItem item = (PrmActivityFeedSpinnerItem)mSpinnerAdapter.getItem(position);
        return item.activityType;
    }

    private void invalidateEmptyViewText() {

        // Guarded by isAdded because getResources needs an attached fragment.
        if (isAdded()) {

            if (mIsSearching || mFilterApplied) {

                mEmptyViewTv.setText(R.string.provider_empty_none);

            } else {

                // When the host supplies a string resource ID above 0, "Empty text" is passed to
                // it as the format argument. When the ID is 0 or below, the existing text stays
                // unchanged.
                String insertText = "Empty text";
                int stringRes = mPrmActivityHost.getEmptyStateStringResId();
                if (stringRes > 0) {

                    insertText = getResources().getString(stringRes, insertText);
                    mEmptyViewTv.setText(insertText);
                } //end if
            } //end if
        } //end if
    }

    /**
     * The card is shown when the adapter is missing or has no items. With 3 items it is hidden.
     */
    private void invalidateEmptyView() {

        invalidateEmptyViewText();
        if (mAdapter != null && mAdapter.getItemCount() > 0) {

            mEmptyViewCard.setVisibility(View.GONE);
        } else {

            mEmptyViewCard.setVisibility(View.VISIBLE);
        } //end if
    }

    private void invalidateActionMode() {

        if (mActionMode != null) {

            // With 3 items selected, the plural resource is resolved for 3 with 3 as its argument.
            // At 0 the mode is finished, which runs onDestroyActionMode.
            final int selectCount = mAdapter.getSelectedItemCount();
            if (selectCount > 0) {


                String title = getResources().getQuantityString(R.plurals.activity_selected, selectCount, selectCount);
                mActionMode.setTitle(title);
            } else {

                mActionMode.finish();
            } //end if
        }//end if


    }
}
