/*
 * Carries territories fetched for the caller named by a calling tag, either as a list or as a
 * single territory depending on the constructor used, with the other field left null. Filter
 * screens read the list through FilterItemFetchEvent.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterItemFetchEvent;
import com.zalbeno.prm.go.model.Territory;

import java.util.ArrayList;

public class TerritoriesFetchedEvent extends BaseCallingTagEvent implements FilterItemFetchEvent {

    private Territory territory;
    private ArrayList<Territory> territories;

    public TerritoriesFetchedEvent(String callingTag, ArrayList<Territory> territories) {
        super(callingTag);
        this.territories = territories;
    }

    public TerritoriesFetchedEvent(String callingTag, Territory territory) {
        super(callingTag);
        this.territory = territory;
    }

    public ArrayList<Territory> getTerritories() {
        return territories;
    }

    public Territory getTerritory() {
        return territory;
    }

    @Override
    public ArrayList<FilterItem> getFilterItems() {
        // Returns null when the event was built with a single territory; otherwise returns a new
        // list, so callers can change it without touching the event's own list.
        return territories != null ? new ArrayList<>(territories) : null;
    }
}
