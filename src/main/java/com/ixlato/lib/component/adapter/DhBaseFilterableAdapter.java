package com.ixlato.lib.component.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for Filterable Adapters in this library.
 *
 * @param <T> The object container for the Adapter.
 */
abstract public class DhBaseFilterableAdapter<T> extends DhBaseAdapter<T> implements Filterable {
	/* Constants */
	private static final String TAG = "DhBaseFilterableAdapter";

	/* Variables */
	private ArrayList<T> mOriginalValues;
	/**
	 * Created lazily by getFilter(), so each adapter has one Filter.
	 */
	private Filter mFilter;
	private final Object mLock = new Object();

	/**
	 * Constructor for a DhBaseFilterableAdapter.
	 *
	 * @param context A Context for this Adapter.
	 */
	public DhBaseFilterableAdapter(Context context) {
		super(context);
	}

	/**
	 * Also adds the items to the unfiltered snapshot, or replaces it with them, so later filter
	 * passes see the new data.
	 */
	@Override
	public void addAll(List<T> items, boolean removeSelf, boolean notify) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				if (removeSelf) mOriginalValues.clear();
				if (items != null) mOriginalValues.addAll(items);
			}
		}
		super.addAll(items, removeSelf, notify);
	}

	/**
	 * Return the Filter associated with this Adapter.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) mFilter = new CustomFilter();
		return mFilter;
	}

	/**
	 * Custom filter that manipulates the list for the Adapter and allows for custom exclusion logic
	 * to be applied to a single string.
	 *
	 */
	private class CustomFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults filteredResults = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					// The unfiltered snapshot is taken on the first filter pass, and addAll keeps it
					// in step afterwards. items must be non-null at that point.
					mOriginalValues = new ArrayList<T>(items);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<T> list;

				synchronized (mLock) {
					// An empty or null prefix restores a full copy of the snapshot.
					list = new ArrayList<T>(mOriginalValues);
				}

				filteredResults.values = list;
				filteredResults.count = list.size();
			} else {
				ArrayList<T> values;
				synchronized (mLock) {
					values = new ArrayList<T>(mOriginalValues);
				}

				// The subclass gets its own copy and a fresh empty list, so it can change either
				// without touching the snapshot.
				ArrayList<T> newValues = performFilter(prefix.toString(), new ArrayList<T>(),
						values);

				filteredResults.values = newValues;
				filteredResults.count = newValues.size();
			}

			return filteredResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<?> oldItems = (List<?>) results.values;

			// The adapter now shows the filtered list, while mOriginalValues keeps the full one.
			items = (List<T>) oldItems;

			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	/**
	 * Filters the values by the given prefix.
	 *
	 * @param lowerCase The filter prefix.
	 * @param newValues An empty list that may be used to collect the matching items.
	 * @param values    A copy of all the unfiltered items.
	 * @return The filtered items.
	 */
	protected abstract ArrayList<T> performFilter(String lowerCase, ArrayList<T> newValues,
	                                              ArrayList<T> values);

}
