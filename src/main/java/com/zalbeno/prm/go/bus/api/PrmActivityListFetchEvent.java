/*
 * A bus event for a fetched list of custom activities plus the activity type they were fetched
 * for; the constructor takes the type, then the list, then the calling tag.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

public class PrmActivityListFetchEvent extends BaseCallingTagEvent {
    private ArrayList<IPrmCustomActivity> prmCustomActivities;
    /**
     * The type is stored as given, and no check ties it to the contents of the list.
     */
    private int prmActivityType;

    public PrmActivityListFetchEvent(int prmActivityType, ArrayList<IPrmCustomActivity> prmActivities, String callingTag) {
        super(callingTag);
        this.prmCustomActivities = prmActivities;
        this.prmActivityType = prmActivityType;
    }

    public ArrayList<IPrmCustomActivity> getPrmCustomActivities() {
        return prmCustomActivities;
    }

    public int getPrmActivityType() {
        return prmActivityType;
    }
}
