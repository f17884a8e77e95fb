package com.ixlato.lib.component.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;

/**
 * Base Adapter for the recycler view, backed by a plain ArrayList in insertion order.
 *
 * Subclass it as you would RecyclerView.Adapter<YourViewHolder>; the count and item access come
 * from here, and rows read items directly.
 *
 * @param <T> The object type for this Adapter
 */
public abstract class DhBaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected LayoutInflater inflater;
    protected Context context;

    protected ArrayList<T> items;

    protected DhBaseRecyclerAdapter(@NonNull Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A subclass or the filter may reassign items, so null counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Gets the item at the position specified. Throws for a position outside the list.
     * @param position Item position
     * @return T
     */
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Remove all items.
     * @param notify Call the notifyDataSetChanged method.
     */
    public void clear(boolean notify) {
        if (items != null) {
            items.clear();
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds a single item to the end of the list if the list exists.
     * @param item   The item to be added.
     * @param notify Notifies the insertion.
     */
    public void addItem(T item, boolean notify) {
        if (items != null) {
            items.add(item);
            if (notify) {
                notifyItemInserted(items.size() - 1);
            }
        }
    }

    /**
     * Adds an entire list of items.
     * @param list       The items to be added; null adds nothing.
     * @param removeSelf Clear the current items first.
     * @param notify     Calls the notifyDataSetChanged method when items were added or cleared.
     */
    public void addAll(@Nullable ArrayList<T> list, boolean removeSelf, boolean notify) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (removeSelf && items.size() > 0) {
            items.clear();
            if (list == null && notify) {
                notifyDataSetChanged();
            }
        }

        if (list != null) {
            items.addAll(list);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces all items with the list; a null list leaves the adapter empty.
     * @param list   incoming list
     * @param notify Calls the notifyDataSetChanged method.
     */
    public void replaceAll(@Nullable ArrayList<T> list, boolean notify) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (list != null) {
            items.addAll(list);
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Remove an item from the list by its index. Throws for an index outside the list.
     * @param index  Index of the item to be removed.
     * @param notify Notifies the removal.
     * @return true if a non-null item was removed.
     */
    public boolean removeItem(int index, boolean notify) {
        T obj = items.remove(index);
        if (notify) {
            notifyItemRemoved(index);
        }
        if (obj != null) {
            return true;
        }
        return false;
    }

    /**
     * Remove an item from the list by its index, without notifying.
     * @param index Index of the item to be removed.
     * @return true if a non-null item was removed.
     */
    public boolean removeItem(int index) {
        return removeItem(index, false);
    }
}
