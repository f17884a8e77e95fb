package com.ixlato.lib.component.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Filterable adapter that uses the sorted list
 *
 * Use the filter like this:
 * Filter f = getFilter();
 * f.filter(query);
 *
 * To perform a filtering, filter against the original values instead of the current list that has already been filtered
 * otherwise you never get back too all entries:
 *
 * if (TextUtils.isEmpty(query)){
 *    addItems(getOriginalValues());
 * } else {
 *    //normal super lame equals way to filter
 *    getFilter().filter(query);
 * }
 */
public abstract class DhBaseSortedFilterRecylerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends DhBaseSortedRecyclerAdapter<T, VH> implements Filterable {

    private static final String TAG = "DhBaseFilterableRecyclerAdapter";

    private Filter mFilter;

    private ArrayList<T> mOriginalValues;
    private final Object mLock = new Object();

    public DhBaseSortedFilterRecylerAdapter(Context context) {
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
     * Must override this filtering function to provide the rules.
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

        // f is never null because getFilter() creates it. Dropping the snapshot makes the next run
        // copy the current items.
        if (f != null && clearOriginalValues && mOriginalValues != null){
            synchronized (mLock) {
                if (clearFilter) {
                    // Restore the unfiltered items now, so the next snapshot holds all entries.
                    addItems(new ArrayList<>(mOriginalValues), true);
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

    /**
     * Filter the current list
     * @param constraint CharSequence
     */
    public void filter(CharSequence constraint){
        // Same as getFilter().filter(constraint). The result arrives asynchronously through
        // publishResults.
        Filter f = getFilter();
        f.filter(constraint);
    }

    /**
     * Null until the first filter run, and null again after clearFilter with clearOriginalValues
     * set.
     */
    @Nullable
    protected ArrayList<T> getOriginalValues(){
        return mOriginalValues;
    }


    public interface OnFilterListener {
        void onPreSearch();
        void onPostSearch();
    }

    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults result = new FilterResults();

            /* it's important to initialize the original values on the first run;
               otherwise there's no way to tell the original values from the filtered ones
             */
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    //creates a copy of the list and uses it to filter
                    mOriginalValues = new ArrayList<>(getItemsAsArrayList());
                }
            }

            // A null or empty prefix yields a fresh copy of the snapshot, so the snapshot itself
            // is never handed to the list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<T> list = new ArrayList<>(mOriginalValues);
                    result.values = list;
                    result.count = list.size();
                }
            } else {
                ArrayList<T> values;
                synchronized (mLock) {
                    // Copy under the lock, then run performFilter outside it on a private list.
                    values = new ArrayList<>(mOriginalValues);
                }

                ArrayList<T> newValues = performFilter(prefix.toString(), new ArrayList<T>(), values);

                result.values = newValues;
                result.count = newValues.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the whole SortedList in one batch. An empty result empties the list.
            @SuppressWarnings("unchecked")
            ArrayList<T> newItems = (ArrayList<T>) results.values;

            //add the items
            addItems(newItems, true);
        }
    }
}
