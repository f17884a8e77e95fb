/*
 * Defines what the filter code needs from each filter category: a query key and UI strings, a
 * selection limit, fetching and searching for values, turning the selection into query parameters,
 * and paging through nextUrl. It extends Parcelable so that providers can be passed in a Parcel.
 */
package com.zalbeno.prm.go.filter.filterprovider;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.zalbeno.prm.go.filter.FilterItem;

import java.util.ArrayList;
import java.util.Map;

public interface FilterProvider extends Parcelable {
    /**
     * getSelectedValueLimit returns this value when there is no cap; BaseFilterProvider treats
     * every limit of zero or below the same way.
     */
    int NO_LIMIT = -1;

    ArrayList<FilterItem> getAllValues();

    void setAllValues(ArrayList<FilterItem> items);

    ArrayList<FilterItem> getSelectedValues();

    String getAddButtonText(Context context);

    int getSelectedValueLimit();

    boolean shouldShowAddButton();

    boolean isUnique();

    @StringRes
    int getQueryHintStringResId();

    @StringRes
    int getAddFilterTitleResId();

    void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup);

    String getFilterListTitle(Context context);

    void addSelectedValuesToMap(Map<String, String> fullQueryMap);

    void clearSelectedItems();

    boolean isSelected(FilterItem item);

    boolean removeSelectedValue(FilterItem item);

    void addSelectedItem(FilterItem item);

    void addSelectedItems(ArrayList<FilterItem> items);

    /**
     * When overrideExisting is true, the current selection is cleared before the items are added.
     */
    void addSelectedItems(ArrayList<FilterItem> items, boolean overrideExisting);

    String buildRemoteFilterUrl(Context context, String query);

    String getKey();

    String getAnalyticsSuffix();

    void setNextUrl(String url);

    String getNextUrl();

    ArrayList<FilterItem> serializeSearchJson(@NonNull String json);
}
