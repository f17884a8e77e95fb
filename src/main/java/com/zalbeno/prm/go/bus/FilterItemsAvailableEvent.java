/*
 * A bus event carrying a list of filter items; the getter returns the same list reference the
 * constructor received.
 */
package com.zalbeno.prm.go.bus;

import com.zalbeno.prm.go.filter.FilterItem;

import java.util.ArrayList;

public class FilterItemsAvailableEvent {
    private ArrayList<FilterItem> filterItems;

    public FilterItemsAvailableEvent(ArrayList<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }

    public ArrayList<FilterItem> getFilterItems() {
        return filterItems;
    }

}
