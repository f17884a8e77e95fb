/*
 * Lets the user pick one or several reference items from a searchable, endlessly scrolling list,
 * and returns them to the caller as an activity result. The static starters build an intent from
 * either a fields-info object or a caller-supplied string list, plus a single or multiple type.
 * The presenter factory picks the presenter from whichever source is present. Typed text goes
 * through a debounced subject into the presenter, which pushes results back through
 * onReferenceItemLoaded into the adapter. Single mode finishes on the first tap. Multiple mode
 * keeps checked items in the adapter until the done action.
 */
package com.zalbeno.prm.go.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.list.BaseFilterScrollAdapter;
import com.zalbeno.prm.go.list.CheckableListViewHolder;
import com.zalbeno.prm.go.list.EndlessListScrollListener;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.PrmReference;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.presenters.IReferencePresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.PrmMultipickReferencePresenter;
import com.zalbeno.prm.go.presenters.PrmReferencePresenter;
import com.zalbeno.prm.go.ui.BasePresenterActivity;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmReferenceDataView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.subjects.PublishSubject;

/**
 * Implements PrmReferenceDataView so the presenter can deliver items, progress and errors here,
 * and OnQueryTextListener to feed the search box into the debounce pipeline.
 */
public class ActivityReferenceDataSelector extends BasePresenterActivity<PrmReferenceDataView, IReferencePresenter<PrmReferenceDataView>> implements PrmReferenceDataView, SearchView.OnQueryTextListener {
    public static final String TAG = Utils.getLogTag(ActivityReferenceDataSelector.class);

    /**
     * The "field_info" and "reference_key" keys are written as literals in both the launch intents
     * and the result intent, so each pair must stay in step.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ITEMS = "items";
    private static final String EXTRA_SELECTED_ITEMS = "selected_items";
    public static final String EXTRA_TYPE = "type";

    /**
     * All starters use this request code, so callers match it in their result handling.
     */
    public static final int REQUEST_CODE_SELECT_REFERENCE = 519;
    /**
     * Set only when a list of references is returned; every cancel path uses RESULT_CANCELED
     * instead.
     */
    public static final int RESULT_CODE_ITEMS_SELECTED = 115;

    private static final String PRESENTER_TAG = "ReferencePresenterTag";

    /**
     * TYPE_SINGLE is also the fallback when the intent carries no type extra.
     */
    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_MULTIPLE = 1;

    /**
     * Debounce window in milliseconds. For example, typing "a" then "b" within 400 ms and pausing
     * sends a single search for "ab".
     */
    private static final long SEARCH_DELAY = 400;

    private ReferenceAdapter mAdapter;

    @InjectView(R.id.specialty_searchview)
    SearchView mSearchView;

    @InjectView(R.id.provider_list)
    ListView mItemList;

    @InjectView(R.id.empty_view_icon)
    ImageView mEmptyImage;
    @InjectView(R.id.empty_view_tv)
    TextView mEmptyTv;
    private Subscription mSubscription;
    /**
     * Receives every query change; it is only subscribed to between onStart and onStop.
     */
    private PublishSubject<String> mTextEmitterSubject;
    /**
     * Non-null selects the fields-info path. Null means the list-of-strings path, which uses
     * mOptions.
     */
    private IPrmFieldsInfo mFieldsInfo;
    private String mReferenceKey;
    private IReferencePresenter<PrmReferenceDataView> mPresenter;
    private ArrayList<IPrmReference> mOptions;
    private String mTitle;
    private int mType;


    /**
     * Title comes from the field's label. No items extra is written, so mOptions stays null on
     * this path.
     */
    public static Intent getLaunchIntent(@NonNull Context context, @NonNull IPrmFieldsInfo fieldsInfo, @NonNull String referenceKey) {
        Intent intent = new Intent(context, ActivityReferenceDataSelector.class);
        intent.putExtra("field_info", fieldsInfo);
        intent.putExtra("reference_key", referenceKey);
        intent.putExtra(EXTRA_TITLE, fieldsInfo.getLabel());
        return intent;
    }

    /**
     * No field_info extra is written, so mFieldsInfo is null on this path and the multipick
     * presenter is used. A null selectedItems means nothing is preselected.
     */
    public static Intent getLaunchIntent(@NonNull Context context, @NonNull String referenceKey, @NonNull String title, @NonNull ArrayList<IPrmReference> items,
                                         @Nullable ArrayList<IPrmReference> selectedItems) {
        Intent intent = new Intent(context, ActivityReferenceDataSelector.class);
        intent.putExtra("reference_key", referenceKey);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ITEMS, items);
        intent.putExtra(EXTRA_SELECTED_ITEMS, selectedItems);
        return intent;
    }

    /*
     * Start activity with intent
     */
    public static void startActivity(@NonNull Activity context, @NonNull IPrmFieldsInfo fieldsInfo, @NonNull String referenceKey) {
        // getLaunchIntent sets no type, so each starter adds it before launching.
        Intent intent = getLaunchIntent(context, fieldsInfo, referenceKey);
        intent.putExtra(EXTRA_TYPE, TYPE_SINGLE);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_REFERENCE);
    }

    public static void startActivity(@NonNull Fragment context, @NonNull IPrmFieldsInfo fieldsInfo, @NonNull String referenceKey) {
        // Starting from the fragment sends the result back to that fragment rather than to its
        // host activity.
        Intent intent = getLaunchIntent(context.getActivity(), fieldsInfo, referenceKey);
        intent.putExtra(EXTRA_TYPE, TYPE_SINGLE);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_REFERENCE);
    }

    /*
     * Start activity with intent, multi select type
     */
    public static void startMultiActivity(@NonNull Fragment context, @NonNull IPrmFieldsInfo fieldsInfo, @NonNull String referenceKey) {
        Intent intent = getLaunchIntent(context.getActivity(), fieldsInfo, referenceKey);
        intent.putExtra(EXTRA_TYPE, TYPE_MULTIPLE);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_REFERENCE);
    }

    /*
     * Start activity with items, for when the data is not in a PrmFieldsInfo instance
     */
    public static void startActivity(@NonNull Fragment context, @NonNull String referenceKey, @NonNull String title, @NonNull ArrayList<String> items,
                                     @Nullable ArrayList<IPrmReference> selectedItems) {
        // The plain strings are turned into reference items by stringToReference before they are
        // stored as the items extra.
        Intent intent = getLaunchIntent(context.getActivity(), referenceKey, title, PrmReference.stringToReference(items), selectedItems);
        intent.putExtra(EXTRA_TYPE, TYPE_SINGLE);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_REFERENCE);
    }

    /*
     * Start activity with items, for when the data is not in a PrmFieldsInfo instance, multi select type
     */
    public static void startMultiActivity(@NonNull Fragment context, @NonNull String referenceKey, @NonNull String title, @NonNull ArrayList<String> items,
                                          @Nullable ArrayList<IPrmReference> selectedItems) {
        Intent intent = getLaunchIntent(context.getActivity(), referenceKey, title, PrmReference.stringToReference(items), selectedItems);
        intent.putExtra(EXTRA_TYPE, TYPE_MULTIPLE);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_REFERENCE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The entry animation plays only on first creation, not when the activity is recreated
        // with saved state.
        if (savedInstanceState == null)
            overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
        mFieldsInfo = (IPrmFieldsInfo) getIntent().getParcelableExtra("field_info");
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SINGLE);
        mReferenceKey = getIntent().getStringExtra("reference_key");
        mOptions = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Read into a local so it can be applied once the adapter exists below.
        final ArrayList<IPrmReference> selectedOptions = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_ITEMS);
        // The extras above are read first because the presenter factory chooses its presenter from
        // mFieldsInfo and mOptions. The views are only touched after this call.
        super.onCreate(savedInstanceState);

        mPresenter = (IReferencePresenter<PrmReferenceDataView>) getPresenter();

        // Both calls keep the search field expanded and ready for input instead of collapsed to an
        // icon.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mTextEmitterSubject = PublishSubject.create();

        mSearchView.setQueryHint(getString(R.string.activity_field_error_api_failure));
        mSearchView.setQueryHint(getString(R.string.activity_field_reference_search_default));

        // Reuses an existing adapter, so its checked set survives if this runs again on the same
        // instance.
        if (mAdapter == null) {
            mAdapter = new ReferenceAdapter(this, mItemList);
        }
        mItemList.setAdapter(mAdapter);
        // Preselection adds into the adapter's checked set. An empty or missing list leaves it
        // untouched.
        if (selectedOptions != null && selectedOptions.size() > 0) {
            mAdapter.setSelectedItems(selectedOptions);
        }

        // mScrollListener is set by a field initializer, so it already exists when onCreate runs.
        mItemList.setOnScrollListener(mScrollListener);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showHomeAsUp();
        setNavigationIcon(R.drawable.ic_action_clear);
        // The first load runs here with empty query arguments, before any text has been typed.
        loadData();
        setTitle(mTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh subscription is made on every start. Text typed while stopped is lost, because a
        // PublishSubject does not replay past values.
        mSubscription = AppObservable.bindActivity(this, mTextEmitterSubject.debounce(SEARCH_DELAY, TimeUnit.MILLISECONDS)).subscribe(getSearchObserver());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing also drops any search still waiting out the debounce window.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void loadData() {
        // With fields info, the load is scoped to its parent object; otherwise an empty string is
        // passed in its place.
        if (mFieldsInfo != null)
            mPresenter.loadPrmReferenceItems(mFieldsInfo.getParentObject(), "", "");
        else
            mPresenter.loadPrmReferenceItems("", "", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        // Multiple mode shows only the done action and skips the base menu; single mode uses the
        // base menu.
        if (mType == TYPE_MULTIPLE) {
            getMenuInflater().inflate(R.menu.menu_done, menu);
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                // checkedItems is never null, so this is always a list. Pressing done with nothing
                // checked still returns the items-selected code with an empty list.
                ArrayList<IPrmReference> itemsSelected = mAdapter.getSelectedItems();
                finishWithData(itemsSelected);
                break;
            case android.R.id.home:
                // Up/home always cancels and discards any checked items.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected String getPresenterTag() {
        return PRESENTER_TAG;
    }

    @Override
    protected PresenterFactory getPresenterFactory() {
        return new PresenterFactory<IReferencePresenter<PrmReferenceDataView>>() {
            @NonNull
            @Override
            public IReferencePresenter<PrmReferenceDataView> createPresenter() {
                // Picks PrmReferencePresenter when fields info was supplied; otherwise
                // PrmMultipickReferencePresenter is built over the supplied options.
                return (mFieldsInfo != null) ? new PrmReferencePresenter() : new PrmMultipickReferencePresenter(mOptions);
            }
        };
    }

    private Observer<String> getSearchObserver() {
        return new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {

            }

            @Override
            public void onNext(final String s) {
                // Each debounced query is searched within the field's parent object, or within ""
                // on the string-list path.
                mPresenter.searchPrmReferenceItems((mFieldsInfo != null) ? mFieldsInfo.getParentObject() : "", s);
            }
        };
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_item_selector);
    }

    @Override
    protected void resume() {

    }

    @Override
    protected boolean homeClicked() {
        return false;
    }

    @Override
    protected int setDrawerPosition() {
        return 0;
    }

    @OnItemClick(R.id.provider_list)
    public void onItemClicked(View v, int position) {
        switch (mType) {
            case TYPE_SINGLE:
                // In single mode the tapped item finishes the activity immediately; the overload
                // wraps it in a one-element list.
                IPrmReference reference = (IPrmReference) mAdapter.getItem(position);
                finishWithData(reference);
                break;
            case TYPE_MULTIPLE:
                // Toggling the row's checkbox fires the listener set in getView, which is what
                // updates the adapter's checked set.
                CheckBox check = (CheckBox) v.findViewById(R.id.item_specialty_name);
                if (check != null) {
                    check.setChecked(!check.isChecked());
                }
                // Redraws the rows so every checkbox reflects the checked set.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    //SEARCHVIEW listeners
    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit to the SearchView's default handling; searching is driven
        // only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Every keystroke is pushed; the debounce in onStart decides which ones reach the
        // presenter.
        mTextEmitterSubject.onNext(newText);
        return true;
    }

    @Override
    public void onReferenceItemLoaded(@Nullable final ArrayList<IPrmReference> referenceItems, boolean replace) {
        if (referenceItems != null) {
            // A null result is ignored, so the current list stays as it was; the presenter's
            // replace flag is passed through unchanged.
            mAdapter.addAll(referenceItems, replace, true);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }

    @Override
    public void showProgressIndicator(final boolean show) {
        showProgress(show);
    }

    @Override
    public void displayError(@Nullable final String error) {
    }

    /**
     * A null reference cancels; any other reference is sent back as a one-element list.
     */
    private void finishWithData(@Nullable IPrmReference reference) {
        if (reference == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            ArrayList<IPrmReference> references = new ArrayList<>();
            references.add(reference);
            finishWithData(references);
        }
    }

    private void finishWithData(ArrayList<IPrmReference> references) {
        if (references == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // The reference key is echoed back so the caller can tell which field the selection
            // belongs to.
            Intent data = new Intent();
            data.putExtra("references", references);
            data.putExtra("reference_key", mReferenceKey);
            setResult(RESULT_CODE_ITEMS_SELECTED, data);
            finish();
        }
    }

    private class ReferenceAdapter extends BaseFilterScrollAdapter<IPrmReference> {
        /**
         * Holds the checked items across reloads and searches; membership relies on IPrmReference
         * equality and hashing.
         */
        private Set<IPrmReference> checkedItems = new HashSet<>();

        public ReferenceAdapter(final Context c, ListView listView) {
            super(c, listView);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup viewGroup) {
            CheckableListViewHolder holder;
            // A new row gets its holder once. The subject line is hidden, and so is the checkbox
            // in single mode.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_checkable_text_two_line, viewGroup, false);
                holder = new CheckableListViewHolder(convertView);
                holder.tvSubject.setVisibility(View.GONE);
                if (mType == TYPE_SINGLE)
                    holder.checkBox.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (CheckableListViewHolder) convertView.getTag();
            }
            final IPrmReference filterable = items.get(position);
            holder.tvTitle.setText(filterable.getName());
            // The recycled row's old listener is removed before setChecked, so restoring the state
            // does not add or remove the previously shown item.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedItems.contains(filterable));
            // The new listener captures this position's item, so later toggles update the right
            // entry in checkedItems.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        checkedItems.add(filterable);
                    } else {
                        checkedItems.remove(filterable);
                    }
                }
            });
            return convertView;
        }

        /**
         * Returns a copy, so callers cannot change the adapter's own list.
         */
        ArrayList<IPrmReference> getItems() {
            return new ArrayList<>(items);
        }

        ArrayList<IPrmReference> getSelectedItems() {
            // Returns a copy sorted with ReferenceComparator. For example, checked items B and A
            // come back as A, B if that comparator orders by name.
            ArrayList<IPrmReference> newItems = (checkedItems == null) ? null : new ArrayList<>(checkedItems);
            if (newItems != null) {
                Collections.sort(newItems, new PrmReference.ReferenceComparator());
            }
            return newItems;
        }


        /**
         * Merges into the existing checked set; items that are already checked stay checked.
         */
        void setSelectedItems(ArrayList<IPrmReference> selectedItems) {
            if (selectedItems != null)
                checkedItems.addAll(selectedItems);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

    @Override
    protected ArrayList<IPrmReference> performFilter(final String prefix, final ArrayList<IPrmReference> newValues, final ArrayList<IPrmReference> currentValues) {
        return null;
    }
}

    //Asks the presenter for more reference items when the list is scrolled towards its end
    protected EndlessListScrollListener mScrollListener = new EndlessListScrollListener() {
        // The item count is not passed on, since loadAdditionalReferenceItems takes no arguments.
        // An analytics event is sent for each load-more.
        @Override
        public void onLoadMore(int totalItemsCount) {
            mPresenter.loadAdditionalReferenceItems();
            AnalyticsHelper.sendInfiniteScrollEvent(getApplicationContext());
        }
    };
}
