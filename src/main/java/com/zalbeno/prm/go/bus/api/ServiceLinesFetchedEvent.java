/*
 * A bus event for fetched service lines that holds a list or a single ServiceLine; only the field
 * set by the chosen constructor is non-null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.scores.ServiceLine;

import java.util.ArrayList;

public class ServiceLinesFetchedEvent extends BaseCallingTagEvent {

    private ArrayList<ServiceLine> serviceLines;
    private ServiceLine serviceLine;

    public ServiceLinesFetchedEvent(String callingTag, ArrayList<ServiceLine> serviceLines) {
        super(callingTag);
        this.serviceLines = serviceLines;
    }

    public ServiceLinesFetchedEvent(String callingTag, ServiceLine serviceLine) {
        super(callingTag);
        this.serviceLine = serviceLine;
    }

    public ArrayList<ServiceLine> getServiceLines() {
        return serviceLines;
    }

    public ServiceLine getServiceLine() {
        return serviceLine;
    }
}
