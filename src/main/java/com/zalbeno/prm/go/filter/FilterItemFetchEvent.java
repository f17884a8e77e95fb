/*
 * Result of a filter-item fetch, tagged with the requesting caller's tag.
 */
package com.zalbeno.prm.go.filter;

import java.util.ArrayList;

public interface FilterItemFetchEvent {

    ArrayList<FilterItem> getFilterItems();

    String getCallingTag();

}
