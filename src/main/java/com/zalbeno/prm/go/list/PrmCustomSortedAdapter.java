/*
 * Backs a RecyclerView list of custom activities held in a sorted list ordered newest first by
 * created date, with text filtering handed to a search callback. Each row is filled from the
 * activity, from the owner name and icon the host supplies, and from a formatted date that is
 * cached per activity. Selection is tracked by activity id, so it survives re-sorting, and
 * selected activities are found again by scanning the current items. toggleActionableItems
 * alternates between two states: the first call hides read-only items and keeps a snapshot, and
 * the next call restores them and clears the selection.
 */
package com.zalbeno.prm.go.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixlato.lib.component.recycler.DhBaseSortedFilterRecylerAdapter;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Sorted, filterable adapter for custom PRM activities. Filtering is delegated to the {@link PrmActivitySearchCallback}.
 */
public class PrmCustomSortedAdapter extends DhBaseSortedFilterRecylerAdapter<IPrmCustomActivity, PrmActivityRowViewHolder> implements MultiSelectionListener<IPrmCustomActivity> {

    /**
     * Snapshot of the full list taken when read-only items are hidden; non-null means the hidden
     * state is active, and null means every item is shown.
     */
    private ArrayList<IPrmCustomActivity> allItems;
    private PrmActivitySearchCallback mSearchCallback;
    private ActivitiesSortedCallback mSortedCallback;
    private final String mCallText;

    /**
     * Display-date cache keyed by the activity object itself, so lookups depend on its equals and
     * hashCode; entries are never removed, and only non-empty strings are stored.
     */
    private Map<IPrmCustomActivity, String> dateSet;

    /**
     * Holds activity ids rather than activities, so a selection still matches after the sorted
     * list moves or replaces an item with the same id.
     */
    private Set<String> selectedItems;
    private DateTimeFormatter todayFormatter, dateFormatter;
    /**
     * Passed through to the search callback with every filter request.
     */
    private IPrmCustomActivity currentPrmActivity;

    private PrmActivityHost prmActivityHost;


    @Override
    protected Class<IPrmCustomActivity> getItemClass() {
        return IPrmCustomActivity.class;
    }

    @Override
    protected SortedListAdapterCallback<IPrmCustomActivity> getSortedListCallback() {
        // Created on first request and then reused, so the sorted list always works with one
        // comparator and its date cache.
        if (mSortedCallback == null)
            mSortedCallback = new ActivitiesSortedCallback(this);
        return mSortedCallback;
    }

    public PrmCustomSortedAdapter(Context context, PrmActivityHost host, PrmActivitySearchCallback searchCallback) {
        super(context);
        mSearchCallback = searchCallback;

        // The short time format is used for activities created today and the numeric date format
        // for all other days; see getDate.
        todayFormatter = DateTimeFormat.forPattern("h:mm a");
        dateFormatter = DateTimeFormat.forPattern("M/dd/yyyy");

        dateSet = new HashMap<>();

        prmActivityHost = host;

        selectedItems = new HashSet<>();
        // Rows whose activity name equals this localized string hide their subject line.
        mCallText = context.getString(R.string.activity_call);
    }

    @Nullable
    @Override
    protected ArrayList<IPrmCustomActivity> performFilter(final String prefix, final ArrayList<IPrmCustomActivity> newValues, final ArrayList<IPrmCustomActivity> currentValues) {
        return performRemoteFilter(prefix, newValues, currentValues);
    }

    @Nullable
    private ArrayList<IPrmCustomActivity> performRemoteFilter(final String prefix, final ArrayList<IPrmCustomActivity> newValues, final ArrayList<IPrmCustomActivity> currentValues) {
        // With no search callback there is nothing to filter against, so the nullable result is
        // null.
        if (mSearchCallback == null) return null;
        return mSearchCallback.performRemoteFilter(prefix, newValues, currentValues, currentPrmActivity);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public PrmActivityRowViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = inflater.inflate(R.layout.item_prm_activity, viewGroup, false);
        final PrmActivityRowViewHolder holder = new PrmActivityRowViewHolder(view);
        // The indicator colour is fixed once per holder, and onBindViewHolder only changes its
        // visibility.
        holder.priorityIndicator.setColor(R.color.alert_overdue_red);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PrmActivityRowViewHolder viewHolder, final int position) {
        final IPrmCustomActivity activity = items.get(position);

        // TextUtils.equals is null-safe, so an activity with a null name shows its title.
        if (TextUtils.equals(activity.getName(), mCallText)) viewHolder.tvSubject.setVisibility(View.GONE);
        else {
            viewHolder.tvSubject.setText(activity.getTitle());
            viewHolder.tvSubject.setVisibility(View.VISIBLE);
        }
        String description = activity.getDescription();
        // The body is hidden when the description is null or empty, but the text is still set so a
        // recycled row does not keep an earlier description.
        viewHolder.tvBody.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        viewHolder.tvBody.setText(description);

        final String name = prmActivityHost.getOwnerName(activity);
        final int resId = prmActivityHost.getOwnerDrawableResourceId(activity);

        // Both branches set the name and the icon because holders are recycled, and a skipped
        // branch would leave the previous row's values behind.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.tvName.setText(name);
        } else {
            viewHolder.tvName.setText("");
        }
        // A resource id of 0 means there is no icon, so all compound drawables are cleared.
        if (resId > 0) {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        } else {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        final String date = getDate(activity, true);
        if (!TextUtils.isEmpty(date)) {
            viewHolder.tvDate.setText(date);
        } else {
            viewHolder.tvDate.setText("");
        }

        // INVISIBLE keeps the indicator's space, so rows line up whether or not they are flagged.
        viewHolder.priorityIndicator.setVisibility(activity.isFlag() ? View.VISIBLE : View.INVISIBLE);

        // A row shows the selection overlay when its id is in the selected set; toggleSelection
        // and clearSelection rebind rows to update it.
        viewHolder.selectedView.setVisibility(
            selectedItems.contains(activity.getId())
                ? View.VISIBLE
                : View.GONE);
    }

    public void removeItems(@Nullable final ArrayList<IPrmCustomActivity> activitiesToRemove){
        // Returns without doing anything for null or empty input, or before the item list exists;
        // otherwise each activity is removed from the sorted list one at a time.
        if(activitiesToRemove == null || activitiesToRemove.size() == 0 || items == null) return;
        final int count = activitiesToRemove.size();
        for(int i = 0; i < count; i++){
            removeItem(activitiesToRemove.get(i));
        }
    }

    /**
     * Returns the cached text if there is one; otherwise it parses the created date and formats it
     * as a time when it falls today and showTimeAsToday is true, or as a date in all other cases.
     * A later call gets the cached text whatever its flag is. A missing or unparseable date gives
     * an empty string, which is not cached, so it is parsed again on each call.
     */
    public String getDate(final IPrmCustomActivity activity, boolean showTimeAsToday) {
        String date;
        if (dateSet.containsKey(activity)) {
            date = dateSet.get(activity);
        } else {
            //get date and add to map
            final String unformattedDate = activity.getCreatedDate();
            if (!TextUtils.isEmpty(unformattedDate)) {
                DateTime dateTime = DateUtils.formatDate(unformattedDate);
                if (dateTime != null) {
                    if (DateUtils.isToday(dateTime.getMillis()) && showTimeAsToday) {
                        date = todayFormatter.print(dateTime);
                    } else {
                        date = dateFormatter.print(dateTime);
                    }
                    if (!TextUtils.isEmpty(date)) {
                        dateSet.put(activity, date);
                    }
                } else {
                    date = "";
                }
            } else {
                date = "";
            }
        }
        return date;
    }

    public void toggleActionableItems() {
        //First call removes read-only items and remembers the full list; the next call restores the missing ones.
        final ArrayList<IPrmCustomActivity> items = new ArrayList<>(getItemsAsArrayList());
        if (allItems == null) {
            allItems = new ArrayList<>(items);
            // Read-only items are collected first and then removed, and each removal goes through
            // the sorted list, which reports it to the RecyclerView.
            final ArrayList<IPrmCustomActivity> toDelete = new ArrayList<>();
            for (final IPrmCustomActivity item : items) {
                if (item.isReadOnly()) toDelete.add(item);
            }
            for (final IPrmCustomActivity d : toDelete) {
                removeItem(d);
            }
        } else {
            int i = 0;
            final int size = allItems.size();
            while (i < size) {
                final IPrmCustomActivity t = allItems.get(i);
                // Each snapshot entry absent from the current copy goes back into the sorted list,
                // which places it and announces the insertion.
                final boolean add = !items.contains(t);
                if (add) {
                    addItem(t);
                }
                i++;
            }
            // Restoring the list also drops the selection, including ids of items that were
            // selected while read-only items were hidden.
            selectedItems.clear();
            // Resetting to null makes the next call hide read-only items again.
            allItems = null;
        }
    }

    @Override
    public void toggleSelection(final int pos) {
        // pos must be a valid index into the current sorted items; only that row is rebound.
        final IPrmCustomActivity activity = items.get(pos);
        final String id = activity.getId();
        if (selectedItems.contains(id)) {
            selectedItems.remove(id);
        } else {
            selectedItems.add(id);
        }
        notifyItemChanged(pos);
    }

    @Override
    public void clearSelection() {
        selectedItems.clear();
        // Every row may have lost its selection overlay, so all rows are rebound.
        notifyDataSetChanged();
    }

    /**
     * Only acts when the flag is true and the base class holds saved original values; it empties
     * that list in place and does not change or notify the displayed items.
     */
    public void clearFilter(final boolean clearSavedFilteredValues) {
        final ArrayList<IPrmCustomActivity> filtered = getOriginalValues();
        if (filtered != null) {
            if (clearSavedFilteredValues) {
                //clear the saved results
                filtered.clear();
            }
        }
    }

    @Override
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    @Override
    public ArrayList<IPrmCustomActivity> getSelectedItems() {
        // Each selected id is resolved against the current items, and ids with no current match
        // are skipped, so the result can be shorter than getSelectedItemCount.
        ArrayList<IPrmCustomActivity> itemsToReturn = new ArrayList<>();
        for (String id : selectedItems) {
            final IPrmCustomActivity act = getPrmActivityById(id);
            if (act != null) itemsToReturn.add(act);
        }
        return itemsToReturn;
    }

    public ArrayList<IPrmCustomActivity> getAllItems(){
        return getItemsAsArrayList();
    }

    private IPrmCustomActivity getPrmActivityById(final String id) {
        // Linear scan over a copy that returns the first activity whose id matches, or null.
        final ArrayList<IPrmCustomActivity> items = new ArrayList<>(getItemsAsArrayList());
        for (final IPrmCustomActivity activity : items) {
            if (TextUtils.equals(activity.getId(), id)) return activity;
        }
        return null;
    }

    /**
     * Supplies filter results to the adapter; performRemoteFilter returns the new item list or
     * null.
     */
    public interface PrmActivitySearchCallback {
        @Nullable
        ArrayList<IPrmCustomActivity> performRemoteFilter(final String prefix, final ArrayList<IPrmCustomActivity> newValues, final ArrayList<IPrmCustomActivity> currentValues, final IPrmCustomActivity currentActivity);

        void onPreSearch();

        void onPostSearch(final ArrayList<IPrmCustomActivity> results);
    }

    /**
     * Sorts IPrmCustomActivity based on getDate(). Descending.
     */
    private class ActivitiesSortedCallback extends SortedListAdapterCallback<IPrmCustomActivity> {

        /**
         * Parsed created-date millis cached by activity id, so each comparison does not parse the
         * date again.
         */
        private Map<String, Long> dateMap = new HashMap<>();

        public ActivitiesSortedCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        private Long getDate(final IPrmCustomActivity act) {
            Long date;
            if (dateMap.containsKey(act.getId())) {
                date = dateMap.get(act.getId());
            } else {
                final String dateStr = act.getCreatedDate();
                final DateTime dt = DateUtils.formatDate(dateStr);
                if (dt != null) {
                    date = dt.getMillis();
                    dateMap.put(act.getId(), date);
                } else {
                    // An unparseable date counts as 0 and is not cached, so such activities sort
                    // after every dated one.
                    date = 0L;
                }
            }
            return date;
        }

        @Override
        public int compare(final IPrmCustomActivity o1, final IPrmCustomActivity o2) {
            final Long a = getDate(o1);
            final Long b = getDate(o2);

            // Negating the ascending comparison puts newer items first: with a = 2000 and b =
            // 1000, compareTo gives 1, negated to -1, so o1 comes before o2.
            return -a.compareTo(b);
        }

        @Override
        public boolean areContentsTheSame(IPrmCustomActivity oldItem, IPrmCustomActivity newItem) {
            // Contents count as unchanged whenever the ids match, so an item that comes back with
            // the same id but different fields is not reported as changed; a null id never
            // matches.
            return oldItem != null && oldItem.getId() != null && newItem != null && oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areItemsTheSame(IPrmCustomActivity item1, IPrmCustomActivity item2) {
            return item1 != null && item1.getId() != null && item2 != null && item1.getId().equals(item2.getId());
        }
    }
}
