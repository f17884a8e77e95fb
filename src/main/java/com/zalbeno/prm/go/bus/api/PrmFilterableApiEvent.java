/*
 * A bus event delivering filterable items together with a replaceAll flag that subscribers read
 * through shouldReplaceAll.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.filter.PrmFilterable;

import java.util.ArrayList;

public class PrmFilterableApiEvent extends BaseCallingTagEvent {
    private ArrayList<PrmFilterable> prmFilterables;
    private boolean replaceAll;

    /**
     * The two-argument form sets replaceAll to true; the three-argument form is the only way to
     * pass false.
     */
    public PrmFilterableApiEvent(ArrayList<PrmFilterable> prmFilterables, String callingTag) {
        super(callingTag);
        this.prmFilterables = prmFilterables;
        replaceAll = true;
    }

    public PrmFilterableApiEvent(ArrayList<PrmFilterable> prmFilterables, boolean replaceAll, String callingTag) {
        super(callingTag);
        this.replaceAll = replaceAll;
        this.prmFilterables = prmFilterables;
    }

    public ArrayList<PrmFilterable> getFilterableItems() {
        return prmFilterables;
    }

    public boolean shouldReplaceAll() {
        return replaceAll;
    }
}
