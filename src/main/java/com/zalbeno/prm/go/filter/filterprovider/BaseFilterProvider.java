/*
 * Holds the selection state that each filter provider shares: the selected items, an optional full
 * list of values, a next-page URL and a flag that says whether the full list is parcelled.
 * Subclasses supply the key and the limit. The base turns the selection into a query map entry and
 * caps it by getSelectedValueLimit. It also writes and reads the fields through attachToParcel and
 * detachFromParcel, which subclasses call from writeToParcel and from their Parcel constructor.
 * Several methods create selectedValues on first use, so it may be null until then.
 */
package com.zalbeno.prm.go.filter.filterprovider;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.model.AreaOfExpertise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseFilterProvider implements FilterProvider, Parcelable {
    /**
     * Flag values written after the selected list, telling the reader whether allValues follows in
     * the Parcel.
     */
    private static final int ALL_VALUES_NOT_SAVED = 0;
    private static final int ALL_VALUES_SAVED = 1;

    // Base Fields
    protected ArrayList<FilterItem> allValues;
    protected ArrayList<FilterItem> selectedValues;
    protected boolean saveAllValues;
    protected String nextUrl;

    /**
     * Filter string of the item that is sent as isClosed=true instead of as an id in the joined
     * list.
     */
    public static final String COMPLETED = "Completed";

    /**
     * Joins the ids of the selected items with semicolons and skips any item whose filter string
     * is in excludedValues. For example, ids 4 and 9 plus an excluded "Completed" item give "4;9".
     * The result is empty when nothing is selected or every item is excluded.
     */
    protected String produceSemiColonSeparatedFilterQuery(ArrayList<String> excludedValues) {
        if (selectedValues == null) return "";

        String delimitedFilterList = "";
        int size = selectedValues.size();

        for (int i = 0; i < size; i++) {
            FilterItem item = selectedValues.get(i);
            // Exclusion matches on the filter string, while the text appended is the id.
            if (excludedValues != null && excludedValues.contains(item.getFilterString())) {
                continue;
            }

            // Add a semicolon before every item except the first
            if (!delimitedFilterList.isEmpty()) {
                delimitedFilterList += ";";
            }

            delimitedFilterList += item.getId();
        }

        return delimitedFilterList.trim();
    }

    @Override
    public ArrayList<FilterItem> getAllValues() {
        return allValues;
    }

    @Override
    public void setAllValues(ArrayList<FilterItem> items) {
        this.allValues = items;
    }

    @Override
    public ArrayList<FilterItem> getSelectedValues() {
        return selectedValues;
    }

    public void saveAllValues(boolean saveAllvalues) {
        this.saveAllValues = saveAllvalues;
    }

    @Override
    public void addSelectedValuesToMap(Map<String, String> fullQueryMap) {
        if (fullQueryMap == null)
            fullQueryMap = new HashMap<>();

        // As a side effect, selectedValues is non-null after this call.
        if (selectedValues == null)
            selectedValues = new ArrayList<>();

        Iterator<FilterItem> itr = selectedValues.iterator();

        boolean addIsClosed = false;

        // Check for the COMPLETED filter string and set our boolean if it exists.
        // COMPLETED is left out of produceSemiColonSeparatedFilterQuery and is
        // sent below as a separate isClosed parameter.
        ArrayList<String> excludedValues = new ArrayList<>();
        // Scans the whole selection, so a "Completed" item in any position turns on isClosed.
        while (itr.hasNext()) {
            FilterItem item = itr.next();
            if (TextUtils.equals(item.getFilterString(), COMPLETED)) {
                addIsClosed = true;
                excludedValues.add(COMPLETED);
            }
        }

        // Add selected filters to map
        if (!TextUtils.isEmpty(getKey()) && selectedValues != null && selectedValues.size() > 0) {
            String filterString = produceSemiColonSeparatedFilterQuery(excludedValues);

            // When "Completed" is the only selected item, the joined string is empty. The key is
            // then left out and only isClosed is added.
            if (!TextUtils.isEmpty(filterString)) {
                fullQueryMap.put(getKey(), filterString);
            }
        }

        if (addIsClosed) {
            fullQueryMap.put("isClosed", "true");
        }
    }

    @Override
    public boolean isSelected(FilterItem item) {
        // Uses List.contains, so matching follows FilterItem's equals.
        return selectedValues == null ? false : selectedValues.contains(item);
    }

    @Override
    public boolean removeSelectedValue(FilterItem item) {
        if (selectedValues == null) return false;
        // Returns true only when the item was present and is now removed.
        return selectedValues.remove(item);
    }

    /**
     * Same removal as removeSelectedValue, without the result.
     */
    public void removeSelectedItem(FilterItem item) {
        if (selectedValues == null) return;
        selectedValues.remove(item);
    }

    @Override
    public void addSelectedItem(FilterItem value) {
        if (selectedValues == null) {
            selectedValues = new ArrayList<>();
        }

        // Drop the oldest value once the limit is reached
        if (getSelectedValueLimit() > 0 && selectedValues.size() >= getSelectedValueLimit()
                && !selectedValues.contains(value)) {
            // Only an item that is not already selected evicts index 0. With a limit of 1 and [A]
            // selected, adding B gives [B], while adding A again leaves [A]. A limit of zero or
            // below, such as NO_LIMIT, never evicts.
            selectedValues.remove(0);
        }

        // Keeps single adds free of duplicates.
        if (!selectedValues.contains(value)) {
            selectedValues.add(value);
        }
    }

    @Override
    public void addSelectedItems(ArrayList<FilterItem> items) {
        addSelectedItems(items,false);
    }

    @Override
    public void addSelectedItems(ArrayList<FilterItem> items, boolean overrideExisting) {
        // overrideExisting matters only when a list already exists; a null list starts empty
        // either way.
        if (selectedValues == null) {
            selectedValues = new ArrayList<>();
        } else if (overrideExisting) {
            selectedValues.clear();
        }

        // Appends without removing duplicates. items must not be null, because ArrayList.addAll
        // throws on a null collection.
        selectedValues.addAll(items);

        int limit = getSelectedValueLimit();
        if (limit > 0) {
            // Removes from the head until the size fits the limit, so the newest items survive.
            // With a limit of 1, [A] plus [B, C] becomes [A, B, C] and then [C].
            for (Iterator<FilterItem> itr = selectedValues.iterator() ; itr.hasNext() ; ) {
                if (selectedValues.size() <= limit) {
                    break;
                }
                itr.next();
                itr.remove();
            }
        }
    }

    @Override
    public void clearSelectedItems() {
        if (selectedValues != null)
            selectedValues.clear();
    }

    @Override
    public boolean isUnique() {
        // Returns false; none of the providers shown override it.
        return false;
    }


    @Override
    public void setNextUrl(String url) {
        this.nextUrl = url;
    }

    @Override
    public String getNextUrl() {
        return nextUrl;
    }

    protected void attachToParcel(Parcel dest, int flags) {
        // Writes nextUrl, the selected list, the flag and, only when the flag is set, allValues.
        // detachFromParcel must read in exactly this order, or later fields are misread.
        dest.writeString(nextUrl);

        if (selectedValues == null) {
            // A null list is replaced with an empty one, so a list is written every time for the
            // reader to consume.
            selectedValues = new ArrayList<>();
        }
        dest.writeList(selectedValues);

        dest.writeInt(saveAllValues ? ALL_VALUES_SAVED : ALL_VALUES_NOT_SAVED);

        if (saveAllValues) {
            if (allValues == null) {
                allValues = new ArrayList<>();
            }

            // When saveAllValues is false, nothing is written after the flag.
            dest.writeList(allValues);
        }
    }

    protected void detachFromParcel(Parcel in) {
        nextUrl = in.readString();

        if (selectedValues == null) {
            selectedValues = new ArrayList<>();
        }
        // readList appends into the existing list and uses the FilterItem class loader to rebuild
        // the items.
        in.readList(selectedValues, FilterItem.class.getClassLoader());

        saveAllValues = in.readInt() == ALL_VALUES_SAVED;

        // allValues is left unchanged when the flag says it was not written.
        if (saveAllValues) {
            if (allValues == null) {
                allValues = new ArrayList<>();
            }
            in.readList(allValues, FilterItem.class.getClassLoader());
        }
    }

    @Override
    public ArrayList<FilterItem> serializeSearchJson(@NonNull String json) {
        // By default the JSON is parsed as areas of expertise. A null parse result is returned as
        // null; otherwise the items are copied into a FilterItem list, which compiles because
        // AreaOfExpertise is a FilterItem type.
        ArrayList<AreaOfExpertise> filterItemList = ApiSerializationProvider.serializeAreasOfExpertise(json);
        return filterItemList != null ? new ArrayList<FilterItem>(filterItemList) : null;
    }
}
