package com.zalbeno.prm.go.bus.clickevents;

import com.zalbeno.prm.go.model.Territory;

/**
 * Event carrying the chosen territory; FragmentTerritories and PrmTerritoryFilter post it on item
 * clicks.
 */
public class TerritoryClickEvent {

    private Territory territory;

    public TerritoryClickEvent(Territory territory) {
        this.territory = territory;
    }

    public Territory getTerritory() {
        return territory;
    }

}
