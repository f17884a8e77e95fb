/*
 * Gives a DhBaseAdapter subclass Android filtering: getFilter lazily creates one CustomFilter,
 * whose performFiltering runs on the Filter's worker thread. It copies a snapshot of the
 * unfiltered items under mLock, hands the copy to the subclass's performFilter, and returns the
 * result. publishResults then swaps that list into the superclass's items field on the UI thread
 * and notifies the view. addAll keeps the snapshot in step once it exists, and the search
 * callbacks are posted to the main looper so listeners run on the UI thread.
 */
package com.zalbeno.prm.go.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixlato.lib.component.adapter.DhBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters copies of a snapshot of the unfiltered items, and publishing swaps the filtered list
 * into the superclass's items.
 */
public abstract class BaseFilterableAdapter<T> extends DhBaseAdapter<T> implements Filterable {

    //-----------------------------------
    // CONSTANTS
    //-----------------------------------

    private static final String TAG = "BaseFilterableAdapter";

    //-----------------------------------
    // VARIABLES
    //-----------------------------------

    private final Object mLock = new Object();
    /**
     * Created once and reused, so every getFilter call returns the same Filter instance.
     */
    private Filter mFilter;
    /**
     * Set on the first filter run, and kept in step with the items given to addAll afterwards.
     */
    private ArrayList<T> mOriginalValues;
    /**
     * Raw type; when null, neither callPreSearch nor callPostSearch posts anything.
     */
    protected SearchCallback callback;
    /**
     * Bound to the main looper so callbacks posted from the filter's worker thread run on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseFilterableAdapter(Context context) {
        super(context);
    }

    //-----------------------------------
    // OVERRIDDEN METHODS
    //-----------------------------------

    /**
     * Also adds the items to the unfiltered snapshot, or replaces it with them, so later searches
     * see the new data.
     */
    @Override
    public void addAll(List<T> items, boolean removeSelf, boolean notify) {
        // Guards the snapshot against performFiltering copying it on the worker thread at the same
        // moment.
        synchronized (mLock) {
            // Before the first filter run the snapshot is null and the new items reach only the
            // superclass; the first run then copies them from items.
            if (mOriginalValues != null) {
                if (removeSelf) mOriginalValues.clear();
                if (items != null) mOriginalValues.addAll(items);
            }
        }
        // Called after the snapshot update, so with removeSelf true both the snapshot and the
        // superclass's data are cleared before the new items are added.
        super.addAll(items, removeSelf, notify);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    //-----------------------------------
    // HELPER CLASS
    //-----------------------------------

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // The first run seeds the snapshot from the adapter's current items. Later
            // publishResults calls replace items, but they never touch this snapshot.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(items);
                }
            }

            // An empty or null query returns a copy of the whole snapshot, which restores the full
            // list after a search. The pre- and post-search callbacks are not fired on this path.
            if (constraint == null || constraint.length() == 0) {
                // We got nothing. No filter
                ArrayList<T> list;

                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }

                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                // The copy is taken under the lock, so performFilter can iterate it without racing
                // a concurrent addAll.
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }
                callPreSearch();

                // performFilter receives an empty list to fill plus the snapshot copy, and
                // whatever it returns becomes the result. For example, with 5 originals and a
                // subclass that keeps 2 matches for "ab", count is 2.
                ArrayList<T> newValues = performFilter(constraint.toString(), new ArrayList<>(), values);
                callPostSearch(newValues);

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the superclass's list by reference with the new copy, so items and
            // mOriginalValues never share storage.
            items = (List<T>) results.values;
            // A count of 0 invalidates the view rather than just refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    //-----------------------------------
    // ABSTRACT METHODS
    //-----------------------------------

    protected abstract ArrayList<T> performFilter(String constraint,
                                                  ArrayList<T> currentItems,
                                                  ArrayList<T> originalItems);

    //-----------------------------------
    // HELPER METHODS
    //-----------------------------------

    protected void callPreSearch() {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPreSearch();
                }
            });
        }
    }

    /**
     * The list passed here is the same object that publishResults later installs as items, so
     * changing it in onPostSearch changes the adapter's data.
     */
    protected void callPostSearch(final ArrayList<T> results) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPostSearch(results);
                }
            });
        }
    }

    public void setSearchCallback(SearchCallback<T> callback) {
        this.callback = callback;
    }

    //-----------------------------------
    // HELPER INTERFACE
    //-----------------------------------

    public interface SearchCallback<T> {

        void onPreSearch();

        void onPostSearch(ArrayList<T> filteredResults);
    }
}
