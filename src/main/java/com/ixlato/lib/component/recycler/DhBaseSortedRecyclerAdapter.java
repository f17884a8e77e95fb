package com.ixlato.lib.component.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;

import java.util.ArrayList;

/**
 * Base Adapter for the recycler view, leveraging the SortedList.
 *
 * This class eliminates boilerplate code and reduces the
 * amount of code you write for any single list.
 *
 * Subclass it as you would RecyclerView.Adapter<YourViewHolder>
 * public class ExerciseAdapter extends DhBaseSortedRecyclerAdapter<YourModelClass, YourViewHolder>
 *
 * You'll also need to provide two additional methods
 *
 * protected Class<YourModelClass> getItemClass() {
 *    return YourModelClass.class;
 * }
 * protected SortedListAdapterCallback<YourModelClass> getSortedListCallback() {
 *    returns new SortedListAdapterCallback<YourModelClass>(this) {
 *        @Override
 *        public int compare(ExerciseModel item, ExerciseModel item2) {
 *            return item.getString
 *                    .compareToIgnoreCase(item2.getString);
 *        }
 *        @Override
 *        public boolean areContentsTheSame(YourModelClass item, YourModelClass item1) {
 *                return item.equals(item1);
 *        }
 *        @Override
 *        public boolean areItemsTheSame(YourModelClass item, YourModelClass item1) {
 *             return item == item1;
 *         }
 *     };
 * }
 *
 * Finally, implement always use adapter.getItems() to get the current items list
 *
 */
public abstract class DhBaseSortedRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected LayoutInflater inflater;
    protected Context context;

    protected SortedList<T> items;

    protected DhBaseSortedRecyclerAdapter(@NonNull Context context) {
        this.context = context;

        this.inflater = LayoutInflater.from(context);

        // These subclass hooks run inside the super constructor, before subclass fields are
        // initialized. They must not depend on subclass state.
        Class<T> clzz = getItemClass();
        SortedListAdapterCallback<T> callback = getSortedListCallback();

        // A null from either hook fails here, at construction, instead of as a
        // NullPointerException later.
        if (clzz == null || callback == null){
            throw new IllegalStateException("You must implement both `getItemClass()` and `getSortedListCallback()` to use this Adapter.");
        }

        //Instantiate the sorted list
        items = new SortedList<>(clzz, callback);
    }

    @Override
    public int getItemCount() {
        // The constructor always sets items. These checks only matter if a subclass reassigns the
        // protected field.
        return items == null ? 0 : items.size();
    }

    /**
     * Gets the item at the position specified
     * @param position Item position
     * @return T
     */
    public T getItem(int position) {
        // The position is not range-checked here. SortedList.get throws for out-of-range indexes.
        return items == null ? null : items.get(position);
    }

    /**
     * Returns the SortedList of items
     * @return SortedList
     */
    public SortedList<T> getItems() {
        return items;
    }


    /**
     * Add item to the list. Auto inserts in sort order
     * @param item
     */
    public void addItem(@Nullable T item){
        assertItemsInstantiated();

        if (item != null && items != null){
            items.add(item);
        }
    }

    /**
     * Add all list items to the list. Auto inserts in sort order
     * and adds as a batch operation
     * @param list
     */
    public void addItems(@Nullable ArrayList<T> list){
        addItems(list, false);
    }

    /**
     * Add/replace all list items to the list. Auto inserts
     * using batch operation with an optional list clear
     * prior to the add operation
     * in sort order
     * @param list incoming list
     * @param replaceList true = clear list first, and adds as batch. false adds as batch.
     */
    public void addItems(@Nullable ArrayList<T> list, boolean replaceList){
        assertItemsInstantiated();

        // Batching defers adapter callbacks until endBatchedUpdates, so a clear followed by N adds
        // is dispatched as coalesced notifications.
        items.beginBatchedUpdates();

        try {
            if (replaceList){
                // clearList requires an open batch, which is why it runs only after
                // beginBatchedUpdates.
                clearList();
            }

            if (list != null){
                int count = list.size();
                for (int i = 0; i < count; i++){
                    T item = list.get(i);
                    // Unlike addItem, this loop does not skip null entries in the list.
                    items.add(item);

                }
            }
        } finally {
            // finally closes the batch even if an add or a callback throws, so the list never
            // stays in batch mode.
            items.endBatchedUpdates();
        }
    }

    /**
     * Removes the item at the indicated position
     * @param position Item position
     */
    public void removeItem(int position){
        assertItemsInstantiated();

       // Positions at or past size() are ignored without error.
       if (items != null && items.size() > position){
            items.removeItemAt(position);
        }
    }

    /**
     * Removes the item from the list
     * @param item Item T item
     */
    public void removeItem(@Nullable T item){
        assertItemsInstantiated();

        if (item != null && items != null){
            items.remove(item);
        }
    }


    /**
     * Clear (remove all items) from the list
     * Wraps clear in a batch.
     */
    public void clear(){
        // clearList needs an enclosing batch, so clear opens and closes one itself.
        if (items != null){
            items.beginBatchedUpdates();
            try{
                clearList();
            } finally {
                items.endBatchedUpdates();
            }
        }
    }

    /***
     * Pass through to the sorted list
     * Optimization Hints: If you are making multiple changes to
     * the list, enclosing these things with this class’s
     * beginBatchedUpdates and endBatchedUpdates methods will
     * help actually do these operations in a single go. In the
     * background, this class will defer call backs to the Adapter
     * until these batch updates are finished.
     */
    public void beginBatchedUpdates() {
        if (items != null) {
            items.beginBatchedUpdates();
        }
    }

    /***
     * Pass through to the sorted list
     * Optimization Hints: If you are making multiple changes to
     * the list, enclosing these things with this class’s
     * beginBatchedUpdates and endBatchedUpdates methods will
     * help actually do these operations in a single go. In the
     * background, this class will defer call backs to the Adapter
     * until these batch updates are finished.
     */
    public void endBatchedUpdates() {
        if (items != null) {
            items.endBatchedUpdates();
        }
    }

    /**
     * Clears the sorted list. This call must have batched updates
     * enclosing it
     */
    private void clearList(){
        assertItemsInstantiated();

        // Always removes index 0, because each removal shifts the remaining items down until
        // size() reaches 0.
        while (items.size() != 0){
            items.removeItemAt(0);
        }
    }


    /**
     * Returns true if the list contains the item
     * @param item T item
     * @return true if the list contains the item
     */
    public boolean containsItem(@Nullable T item){
        return sortedListContains(item);
    }


    /**
     * BECAUSE SORTED LISTS SUCK, helper so we can return the item(s) as an
     * arraylist instead of having to iterate over the Sorted.
     * @return ArrayList
     */
    protected ArrayList<T> getItemsAsArrayList(){
        // Copies references in sort order. For example, a SortedList of 3 items gives a new
        // ArrayList of size 3 that later list changes do not affect.
        ArrayList<T> activities = new ArrayList<>();

        if (items != null){
            int count = items.size();
            for (int i = 0; i < count; i++) {
                activities.add(items.get(i));
            }
        }

        return activities;
    }


    /**
     * Because the whole point of a sorted list is to NOT iterate over it. But, does the
     * SortedList own a contains method? No, no it does not.
     * @param item T item
     * @return true if the item exists in the list
     */
    protected boolean sortedListContains(T item){
        // This is a linear scan using equals(), not the callback's areItemsTheSame. A null item
        // always returns false.
        if (item != null){
            int count = items.size();
            for (int i = 0; i < count; i++){
                T act = items.get(i);
                if (act.equals(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the class of T
     * @return T
     */
    protected abstract Class<T> getItemClass();


    /**
     * Return the sorted list callback methods
     * @return SortedListAdapterCallback SortedListAdapterCallback
     */
    protected abstract SortedListAdapterCallback<T> getSortedListCallback();


    /**
     * Throws only if a subclass sets items to null, since the constructor always assigns it.
     */
    private void assertItemsInstantiated(){
        if (items == null){
            throw new IllegalStateException("SortedList items == null. To use this adapter, be sure to instantiate the list of items.");
        }
    }

}
