/*
 * Adds asynchronous text filtering to a recycler adapter through android.widget.Filter. The first
 * filter run copies the current items into mOriginalValues under mLock, and every later run
 * filters a copy of that saved list, not the list on screen. An empty query restores the saved
 * list. Any other query goes to the subclass's performFilter, with SearchCallback hooks posted to
 * the main thread before and after it. publishResults then swaps the result in as items and
 * redraws. clearFilter(true) drops the saved list so the next run snapshots items afresh.
 */
package com.zalbeno.prm.go.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class DhBaseFilterableRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends DhBaseRecyclerAdapter<T, VH> implements Filterable {

    private static final String TAG = "DhBaseFilterableRecyclerAdapter";
    /**
     * Guards mOriginalValues between the filter's worker thread and clearFilter.
     */
    private final Object mLock = new Object();
    protected SearchCallback<T> mSearchCallback;
    /**
     * Null until the first filter run; afterwards the unfiltered list that every query searches.
     */
    protected ArrayList<T> mOriginalValues;
    /**
     * Bound to the main looper so callbacks posted from the filtering thread run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private Filter mFilter;

    public DhBaseFilterableRecyclerAdapter(Context context) {
        super(context);
    }

    public DhBaseFilterableRecyclerAdapter(Context context, SearchCallback<T> callback) {
        super(context);
        mSearchCallback = callback;
    }

    public void setSearchCallback(SearchCallback<T> callback) {
        mSearchCallback = callback;
    }

    public SearchCallback<T> getSearchCallback() {
        return mSearchCallback;
    }

    @Override
    public Filter getFilter() {
        // One Filter instance is reused, so each new filter request goes through the same object.
        if (mFilter == null) {
            mFilter = new CustomFilter();
        }

        return mFilter;
    }

    /**
     * Receives the query, an empty list to fill, and a copy of the unfiltered items; the returned
     * list is read for its size and becomes the new items.
     */
    protected abstract ArrayList<T> performFilter(String filter, ArrayList<T> newValues, ArrayList<T> currentValues);

    /**
     * Posts instead of calling directly because it runs on the filtering thread; posts from both
     * hooks keep their order, so onPreSearch runs before onPostSearch.
     */
    private void onPreSearch() {
        if (mSearchCallback != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchCallback.onPreSearch();
                }
            });
        }
    }

    private void onPostSearch(final ArrayList<T> results) {
        if (mSearchCallback != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchCallback.onPostSearch(results);
                }
            });
        }
    }

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // keep a copy of the unfiltered items
            ArrayList<T> snapshot;
            // Because the original list is captured only once, queries don't narrow each other:
            // with 10 items, "a" leaving 3, then "ab" still searches all 10.
            synchronized (mLock) {
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(items);
                }
                // Filtering works on a copy, so a subclass cannot alter the saved originals.
                snapshot = new ArrayList<>(mOriginalValues);
            }

            // An empty or null query skips both search callbacks and shows every saved item.
            if (prefix == null || prefix.length() == 0) {
                results.values = snapshot;
                results.count = snapshot.size();
            } else {
                onPreSearch();
                ArrayList<T> newValues = DhBaseFilterableRecyclerAdapter.this.performFilter(prefix.toString(), new ArrayList<T>(), snapshot);
                onPostSearch(newValues);

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the items reference with the result list itself; a null result is logged as
            // a count of 0.
            items = (ArrayList<T>) results.values;
            Timber.d("SEARCH: Search complete. Setting items. Count: %d", items == null ? 0 : items.size());
            notifyDataSetChanged();
        }
    }

    public void filter(String filteringKey) {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(filteringKey);
        }
    }

    public void filter(String filteringKey, Filter.FilterListener listener) {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(filteringKey, listener);
        }
    }

    public void clearFilter() {
        clearFilter(false);
    }

    /**
     * The saved list is dropped only when resetAdapterItems is true; the displayed items stay as
     * they are either way, and with false nothing changes.
     */
    public void clearFilter(boolean resetAdapterItems) {
        Filter filter = getFilter();
        if (filter != null) {
            synchronized (mLock) {
                if (resetAdapterItems && (mOriginalValues != null)) {
                    mOriginalValues.clear();
                    mOriginalValues = null;
                }
            }
        }
    }

    /**
     * Notified only for non-empty queries, on the main thread, before the subclass filters and
     * then with its result.
     */
    public interface SearchCallback<T> {
        void onPostSearch(ArrayList<T> items);

        void onPreSearch();
    }
}
