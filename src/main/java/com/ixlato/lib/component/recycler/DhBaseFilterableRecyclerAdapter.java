package com.ixlato.lib.component.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Filterable adapter
 */
public abstract class DhBaseFilterableRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends DhBaseRecyclerAdapter<T, VH> implements Filterable {

    private static final String TAG = "DhBaseFilterableRecyclerAdapter";

    private Filter mFilter;

    private ArrayList<T> mOriginalValues;
    private final Object mLock = new Object();

    public DhBaseFilterableRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null){
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    /**
     * Must override this filtering function to provide the rules
     * The original values list is just a copy of the current values list that has not
     * undergone any filtering. If there is no filter text (""), then results should be
     * the original values so the initial values list can be restored
     * @param prefix string filter text
     * @param results results object
     * @param originalValues original unfiltered data
     * @return arraylist of filtered values
     */
    protected abstract ArrayList<T> performFilter(final String prefix, ArrayList<T> results, ArrayList<T> originalValues);


    /**
     * Clears the filter / restores the adapter do default
     * @param clearOriginalValues - clears the original values
     * @param clearFilter - null out the filter / erase the search string
     */
    public void clearFilter(boolean clearOriginalValues, boolean clearFilter){
        Filter f = getFilter();

        // getFilter() creates the filter on demand, so f is non-null here. Dropping the snapshot
        // makes the next run copy the current items again. When the filter is also cleared, the
        // unfiltered values are put back first so that copy holds the full list.
        if (f != null && clearOriginalValues && mOriginalValues != null){
            synchronized (mLock) {
                if (clearFilter) {
                    items = new ArrayList<>(mOriginalValues);
                }
                mOriginalValues.clear();
                mOriginalValues = null;
            }
        }

        if (clearFilter){
            // filter() is asynchronous. Its result is published later on the main thread.
            f.filter("");
        }
    }


    public interface OnFilterListener {
        void onPreSearch();
        void onPostSearch();
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread.
     */
    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults result = new FilterResults();

            /* it's important to initialize the original values on the first run;
               otherwise there's no way to tell the original values from the filtered ones
             */
            ArrayList<T> snapshot;
            synchronized (mLock) {
                if (mOriginalValues == null) {
                    // The snapshot is taken once. Later changes to items are invisible to filtering
                    // until clearFilter drops it.
                    //creates a copy of the list and uses it to filter
                    mOriginalValues = new ArrayList<>(items);
                }
                snapshot = new ArrayList<>(mOriginalValues);
            }

            // A null or empty prefix returns the fresh copy of the snapshot, so later edits to items
            // never alter the snapshot itself.
            if (prefix == null || prefix.length() == 0) {
                result.values = snapshot;
                result.count = snapshot.size();
            } else {
                // The copy was taken under the lock, so performFilter works on a private list and
                // never holds the lock.
                ArrayList<T> newValues = performFilter(prefix.toString(), new ArrayList<T>(), snapshot);

                result.values = newValues;
                result.count = newValues.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            ArrayList<T> newItems = (ArrayList<T>) results.values;
            items = newItems;

            // items is replaced even when the result is empty, and the view is always notified.
            notifyDataSetChanged();
        }
    }
}
