package com.ixlato.lib.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter framework that provide several default methods that can be used or overridden to
 * streamline the process of creating and modifying Adapters. This class is not meant to be
 * instantiated.
 *
 * @param <T> The object type for this Adapter
 */
abstract public class DhBaseAdapter<T> extends BaseAdapter {
	/* Constants */
	private static final String TAG = "DhBaseAdapter";

	/* Variables */
	protected List<T> items;
	protected LayoutInflater mInflater;
	protected Context mContext;

	/**
	 * Constructor for a DhBaseAdapter.
	 *
	 * @param context A Context for this Adapter.
	 */
	public DhBaseAdapter(Context context) {
		mContext = context;
		// The inflater is built once from the constructor Context for use by subclasses in
		// getView().
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// items stays null until addAll() creates it or a subclass assigns it, and the count is 0
		// until then.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Throws for an index outside the list, like List.get().
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, so ids shift when items are inserted or removed.
		return pos;
	}

	/**
	 * Remove an Item from the List by it's index.
	 *
	 * @param index  Index of the item to be removed.
	 * @param notify Call the notifyDataSetChanged method.
	 * @return Returns true if the removal of the Item was successfull.
	 */
	public boolean removeItem(int index, boolean notify) {
		boolean result = false;
		// List.remove(int) throws for an out-of-range index. A stored null element is still
		// removed, but it returns false.
		T obj = items.remove(index);
		if (notify) {
			notifyDataSetChanged();
		}
		if (obj != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Remove an Item from the List by it's index.
	 *
	 * @param index Index of the item to be removed.
	 * @return Returns true if the removal of the item was successful.
	 */
	public boolean removeItem(int index) {
		return removeItem(index, false);
	}

	/**
	 * Adds a single object to the items list if the list exists.
	 *
	 * @param item   The Object item to be added.
	 * @param notify Calls the notifyDataSetChanged method.
	 */
	public void addItem(T item, boolean notify) {
		// The item is dropped without notice if the list does not exist yet.
		if (items != null) {
			items.add(item);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds a single object to the items list without refreshing the data set.
	 *
	 * @param item The Object item to be added.
	 */
	public void addItem(T item) {
		addItem(item, false);
	}

	/**
	 * Adds an entire list of items to the DhBaseAdapter.
	 *
	 * @param items      The list of objects to be added.
	 * @param removeSelf Clear the underlying list of the DhBaseAdapter.
	 * @param notify     Calls the notifyDataSetChanged method.
	 */
	public void addAll(List<T> items, boolean removeSelf, boolean notify) {
		// addAll() is the only method here that creates the list. A null argument still leaves an
		// empty list, after which addItem() works.
		if (this.items == null) {
			this.items = new ArrayList<T>();
		} else if (removeSelf && this.items.size() > 0) {
			this.items.clear();
			if (items == null && notify) {
				notifyDataSetChanged();
			}
		}

		if (items != null) {
			this.items.addAll(items);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds a single object to the items list at index position.
	 *
	 * @param index  The index in the List<T> to add the item.
	 * @param item   The item to be added
	 * @param notify Calls the notifyDataSetChanged method.
	 */
	public void addItem(int index, T item, boolean notify) {
		// Unlike addItem(T, boolean), this throws if the list is null or the index is greater than
		// size().
		items.add(index, item);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
