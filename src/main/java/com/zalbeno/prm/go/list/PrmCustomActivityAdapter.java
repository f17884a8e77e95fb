/*
 * Binds IPrmCustomActivity objects to activity rows in a RecyclerView and lets the user select
 * rows, hide read-only ones, and open a per-row popup menu. Text queries from the base filter are
 * passed on to a PrmActivitySearchCallback for remote searching. Selection is kept as a set of
 * activity ids, and rows are highlighted by checking that set on each bind. Created dates are
 * formatted once per activity and cached. toggleActionableItems alternates between removing
 * read-only rows and putting back the saved full list.
 */
package com.zalbeno.prm.go.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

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

public class PrmCustomActivityAdapter extends DhBaseFilterableRecyclerAdapter<IPrmCustomActivity, PrmActivityRowViewHolder> implements MultiSelectionListener<IPrmCustomActivity> {

    /**
     * Ids, not objects, so a selection still matches an activity after its row is rebound or
     * re-inserted.
     */
    private Set<String> selectedItems;
    private PrmActivityHost prmActivityHost;
    private DateTimeFormatter todayFormatter;
    private DateTimeFormatter dateFormatter;
    /**
     * Caches the formatted date text per activity; only non-empty strings are stored.
     */
    private Map<IPrmCustomActivity, String> dateSet;
    /**
     * Non-null only while read-only rows are hidden; it holds the full list to restore.
     */
    private ArrayList<IPrmCustomActivity> allItems;
    private final String mCallText;
    /**
     * Passed as the last argument of every remote filter call.
     */
    private IPrmCustomActivity currentPrmActivity;
    private OnItemClickListener mItemClickListener;
    private OnContextMenuClickListener contextMenuClickListener;
    private Context themedContext;

    public interface OnItemClickListener {
        public void onItemClick(int pos, IPrmCustomActivity activity);
    }

    public PrmCustomActivityAdapter(@NonNull Context context,
                                    @NonNull PrmActivityHost prmActivityHost,
                                    @NonNull PrmActivitySearchCallback searchCallback,
                                    @NonNull OnItemClickListener itemClickListener) {
        super(context, searchCallback);
        this.themedContext = context;
        // Starts with an empty list, so a freshly built adapter shows no rows.
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Time only, with unpadded hour and AM/PM marker; the date pattern gives unpadded month,
        // two-digit day and four-digit year.
        todayFormatter = DateTimeFormat.forPattern("h:mm a");
        dateFormatter = DateTimeFormat.forPattern("M/dd/yyyy");
        dateSet = new HashMap<>();
        this.prmActivityHost = prmActivityHost;
        selectedItems = new HashSet<>();
        mCallText = context.getString(R.string.activity_call);
        mItemClickListener = itemClickListener;
    }

    @Override
    protected ArrayList<IPrmCustomActivity> performFilter(String filter, ArrayList<IPrmCustomActivity> newValues, ArrayList<IPrmCustomActivity> currentValues) {
        // Returns null when no search callback is set; otherwise the callback's result becomes the
        // new items.
        return performRemoteFilter(filter, newValues, currentValues);
    }

    private ArrayList<IPrmCustomActivity> performRemoteFilter(String filter, ArrayList<IPrmCustomActivity> newValues, ArrayList<IPrmCustomActivity> currentValues) {
        // let's filter remotely
        return mSearchCallback == null ? null : ((PrmActivitySearchCallback) mSearchCallback).performRemoteFilter(filter, newValues, currentValues, currentPrmActivity);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public PrmActivityRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = inflater.inflate(R.layout.item_prm_activity, parent, false);

        PrmActivityRowViewHolder vh = new PrmActivityRowViewHolder(v);
        // Every row uses the same triangle color, so it is set once per holder rather than on each
        // bind.
        vh.priorityIndicator.setColor(R.color.alert_overdue_red);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final PrmActivityRowViewHolder viewHolder, final int position) {

        final IPrmCustomActivity activity = items.get(position);

        // Reads the holder's current adapter position at click time, since rows may have shifted
        // since binding; clicks on rows no longer in the adapter are ignored.
        viewHolder.cardViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                if (mItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(pos, activity);
                }
            }
        });

        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopup(activity, v);
            }
        });

        // calls show no subject line
        if (TextUtils.equals(activity.getName(), mCallText)) {
            // Compared with the localized call string loaded in the constructor.
            viewHolder.tvSubject.setVisibility(View.GONE);
        } else {
            // set the title
            viewHolder.tvSubject.setText(activity.getTitle());
            viewHolder.tvSubject.setVisibility(View.VISIBLE);
        }

        // set the body or activity remarks
        String body = activity.getDescription();
        // Hidden for a null or empty description.
        viewHolder.tvBody.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
        viewHolder.tvBody.setText(body);

        String activityOwnerName = prmActivityHost.getOwnerName(activity);
        int iconResId = prmActivityHost.getOwnerDrawableResourceId(activity);

        if (!TextUtils.isEmpty(activityOwnerName)) {
            viewHolder.tvName.setText(activityOwnerName);
        } else {
            // Cleared explicitly so a recycled row never keeps the previous activity's owner.
            viewHolder.tvName.setText("");
        }

        // Only positive resource ids are treated as icons; otherwise any old icon is removed.
        if (iconResId > 0) {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        } else {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // get the date, showing just the time if it was created today.
        String date = getDate(activity, true);
        if (!TextUtils.isEmpty(date)) {
            viewHolder.tvDate.setText(date);
        } else {
            viewHolder.tvDate.setText("");
        }

        // INVISIBLE rather than GONE, so the triangle still takes up its space in unflagged rows.
        viewHolder.priorityIndicator.setVisibility(activity.isFlag() ? View.VISIBLE : View.INVISIBLE);

        // highlight selected items
        viewHolder.selectedView.setVisibility(selectedItems.contains(activity.getId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks in dateSet first. Otherwise it parses the created date with DateUtils.formatDate and
     * picks a pattern: a date from today with displayTimeToday true gives a time such as 3:05 PM,
     * and any other date uses the month/day/year pattern. A missing or unparseable date yields ""
     * and is not cached, so it is tried again next time.
     */
    public String getDate(IPrmCustomActivity act, boolean displayTimeToday) {
        String activityDate;
        if (dateSet.containsKey(act)) {
            activityDate = dateSet.get(act);
        } else {
            String dateString = act.getCreatedDate();
            if (!TextUtils.isEmpty(dateString)) {
                DateTime date;
                date = DateUtils.formatDate(dateString);
                if (date != null) {
                    if (DateUtils.isToday(date.getMillis()) && displayTimeToday) {
                        activityDate = todayFormatter.print(date);
                    } else {
                        activityDate = dateFormatter.print(date);
                    }
                } else {
                    activityDate = "";
                }
                if (!TextUtils.isEmpty(activityDate)) {
                    dateSet.put(act, activityDate);
                }
            } else {
                activityDate = "";
            }
        }
        return activityDate;
    }

    /**
     * Matches by id; returns false without touching the list when no row has that id.
     */
    public boolean removeItem(IPrmCustomActivity activity, boolean hideProgress) {
        int index = getIndexOfPrmActivity(activity);
        return index >= 0 && removeItem(index, hideProgress);
    }

    /**
     * Null or empty lists are ignored; each activity is removed one at a time by id.
     */
    public void removeItems(@Nullable ArrayList<IPrmCustomActivity> alertsToDelete) {
        if (alertsToDelete != null && alertsToDelete.size() != 0 && items != null) {
            int count = alertsToDelete.size();
            for (int i = 0; i < count; i++) {
                removeItem(alertsToDelete.get(i), true);
            }
        }
    }

    /**
     * First call saves the full list and removes read-only rows; the next call restores them and
     * clears the selection.
     */
    public void toggleActionableItems() {
        if (allItems == null) {
            allItems = new ArrayList<>(items);
            // Read-only rows are collected first and removed afterwards, so items is not changed
            // while it is being iterated.
            ArrayList<IPrmCustomActivity> itemsToDelete = new ArrayList<>();
            for (IPrmCustomActivity act : items) {
                if (act.isReadOnly()) {
                    itemsToDelete.add(act);
                }
            }

            for (IPrmCustomActivity readOnlyActivity : itemsToDelete) {
                int indexOf = items.indexOf(readOnlyActivity);
                removeItem(indexOf, true);
            }
        } else {
            int totalItems = allItems.size();
            // restore all items.
            for (int i = 0; i < totalItems; i++) {
                IPrmCustomActivity activityAll = allItems.get(i);
                final boolean value = !items.contains(activityAll);
                if (value) {
                    items.add(i, activityAll);
                    notifyItemInserted(i);
                }
            }
            selectedItems.clear();
            allItems = null;
        }
    }

    @Override
    public void toggleSelection(int pos) {
        IPrmCustomActivity activity = items.get(pos);
        String id = activity.getId();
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
        // Redraws every row, since any row might carry a highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    @Override
    public ArrayList<IPrmCustomActivity> getSelectedItems() {
        ArrayList<IPrmCustomActivity> itemsToReturn = new ArrayList<>();

        for (String id : selectedItems) {
            IPrmCustomActivity act = getPrmActivityById(id);
            if (act != null) {
                itemsToReturn.add(act);
            }
        }

        return itemsToReturn;
    }

    /**
     * Linear scan returning the first row with that id, or null; TextUtils.equals also treats two
     * null ids as equal.
     */
    private IPrmCustomActivity getPrmActivityById(String id) {
        IPrmCustomActivity activity = null;
        for (IPrmCustomActivity act : items) {
            // since Java compares by reference, we want to use equals
            if (TextUtils.equals(act.getId(), id)) {
                activity = act;
                break;
            }
        }
        return activity;
    }

    /**
     * Returns -1 when no row has the activity's id.
     */
    private int getIndexOfPrmActivity(IPrmCustomActivity activity) {
        int totalItems = items.size();
        int index = -1;
        for (int i = 0; i < totalItems; i++) {
            IPrmCustomActivity act = items.get(i);
            // since Java compares by reference, we want to use equals
            if (TextUtils.equals(act.getId(), activity.getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    public ArrayList<IPrmCustomActivity> getAllItems() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        return items == null ? new ArrayList<IPrmCustomActivity>() : new ArrayList<>(items);
    }

    private void displayPopup(final IPrmCustomActivity activity, View anchor) {
        // The popup uses the context passed to the constructor, while the activity fills its menu
        // using the base adapter's context.
        PopupMenu popup = new PopupMenu(themedContext, anchor);
        activity.populateMenu(context, popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (contextMenuClickListener != null) {
                    contextMenuClickListener.onContextMenuItemClicked(activity, item.getItemId());
                }

                // Returns true even without a listener, so the click counts as handled either way.
                return true;
            }
        });

        popup.show();
    }

    public void setOnContextMenuClickListener(OnContextMenuClickListener listener) {
        this.contextMenuClickListener = listener;
    }

    public interface OnContextMenuClickListener  {
        void onContextMenuItemClicked(IPrmCustomActivity activity, int clickedResId);
    }

    /**
     * Extends the search hooks with the remote query that performFilter delegates to, including
     * the current activity.
     */
    public interface PrmActivitySearchCallback extends SearchCallback<IPrmCustomActivity> {
        ArrayList<IPrmCustomActivity> performRemoteFilter(String filter, ArrayList<IPrmCustomActivity> newValues, ArrayList<IPrmCustomActivity> currentValues, IPrmCustomActivity prmActivity);
    }
}
