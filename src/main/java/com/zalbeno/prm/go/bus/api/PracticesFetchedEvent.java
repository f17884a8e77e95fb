/*
 * A bus event for fetched practices that holds either a list or a single Practice, depending on
 * the constructor used; the other field stays null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterItemFetchEvent;
import com.zalbeno.prm.go.model.Practice;

import java.util.ArrayList;

public class PracticesFetchedEvent extends BaseCallingTagEvent implements FilterItemFetchEvent {
    private ArrayList<Practice> practices;
    private Practice practice;

    public PracticesFetchedEvent(String callingTag, ArrayList<Practice> practices) {
        super(callingTag);
        this.practices = practices;
    }

    public PracticesFetchedEvent(String callingTag, Practice practice) {
        super(callingTag);
        this.practice = practice;
    }

    public ArrayList<Practice> getPractices() {
        return practices;
    }

    public Practice getPractice() {
        return practice;
    }

    @Override
    public ArrayList<FilterItem> getFilterItems() {
        // Copies the list into a FilterItem-typed ArrayList for filter code; for an event holding
        // a single Practice it returns null, not an empty list.
        return practices != null ? new ArrayList<FilterItem>(practices) : null;
    }
}
