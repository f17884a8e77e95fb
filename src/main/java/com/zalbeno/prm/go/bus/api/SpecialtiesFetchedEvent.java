/*
 * A bus event for fetched specialties that holds a list or a single Specialty, and exposes the
 * list to filter code as FilterItems.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterItemFetchEvent;
import com.zalbeno.prm.go.model.Specialty;

import java.util.ArrayList;

public class SpecialtiesFetchedEvent extends BaseCallingTagEvent implements FilterItemFetchEvent {

    private ArrayList<Specialty> specialties;
    private Specialty specialty;

    public SpecialtiesFetchedEvent(String callingTag, ArrayList<Specialty> specialties) {
        super(callingTag);
        this.specialties = specialties;
    }

    public SpecialtiesFetchedEvent(String callingTag, Specialty specialty) {
        super(callingTag);
        this.specialty = specialty;
    }

    public ArrayList<Specialty> getSpecialties() {
        return specialties;
    }

    public Specialty getSpecialty() {
        return specialty;
    }

    @Override
    public ArrayList<FilterItem> getFilterItems() {
        // Builds a new FilterItem list from the same elements; it returns null when only a single
        // Specialty was set, so callers must handle null rather than an empty list.
        return specialties == null ? null : new ArrayList<FilterItem>(specialties);
    }
}
