/*
 * A bus event for fetched sub-service lines that holds a list or a single SubServiceLine,
 * depending on the constructor; the other field stays null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.scores.SubServiceLine;

import java.util.ArrayList;

public class SubServiceLinesFetchedEvent extends BaseCallingTagEvent {
    private ArrayList<SubServiceLine> subServiceLines;
    private SubServiceLine subServiceLine;

    public SubServiceLinesFetchedEvent(String callingTag, ArrayList<SubServiceLine> subServiceLines) {
        super(callingTag);
        this.subServiceLines = subServiceLines;
    }

    public SubServiceLinesFetchedEvent(String callingTag, SubServiceLine subServiceLine) {
        super(callingTag);
        this.subServiceLine = subServiceLine;
    }

    public ArrayList<SubServiceLine> getSubServiceLines() {
        return subServiceLines;
    }

    public SubServiceLine getSubServiceLine() {
        return subServiceLine;
    }
}
