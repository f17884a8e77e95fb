/*
 * A bus event for fetched areas of expertise that holds either a list or a single item, depending
 * on the constructor used; the other field stays null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterItemFetchEvent;
import com.zalbeno.prm.go.model.AreaOfExpertise;

import java.util.ArrayList;

public class AoeFetchedEvent extends BaseCallingTagEvent implements FilterItemFetchEvent {
    private ArrayList<AreaOfExpertise> areasOfExpertise;
    private AreaOfExpertise areaOfExpertise;

    public AoeFetchedEvent(String callingTag, ArrayList<AreaOfExpertise> areasOfExpertise) {
        super(callingTag);
        this.areasOfExpertise = areasOfExpertise;
    }

    public AoeFetchedEvent(String callingTag, AreaOfExpertise areaOfExpertise) {
        super(callingTag);
        this.areaOfExpertise = areaOfExpertise;
    }

    public ArrayList<AreaOfExpertise> getAreasOfExpertise() {
        return areasOfExpertise;
    }

    public AreaOfExpertise getAreaOfExpertise() {
        return areaOfExpertise;
    }

    @Override
    public ArrayList<FilterItem> getFilterItems() {
        // Returns a new list typed as FilterItem with the same elements, so changing that list
        // leaves areasOfExpertise unchanged; it returns null when the single-item constructor was
        // used.
        return areasOfExpertise != null ? new ArrayList<FilterItem>(areasOfExpertise) : null;
    }
}
