/*
 * A bus event for custom PRM activity results: one constructor sets a single activity and the
 * other sets a list. The unused field stays null, so callers must read the getter that matches the
 * form that was built.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

public class PrmActivityApiEvent extends BaseCallingTagEvent {
    private IPrmCustomActivity prmCustomActivity;
    private ArrayList<IPrmCustomActivity> prmCustomActivities;

    public PrmActivityApiEvent(String callingTag, IPrmCustomActivity prmCustomActivity) {
        super(callingTag);
        this.prmCustomActivity = prmCustomActivity;
    }

    public PrmActivityApiEvent(String callingTag, ArrayList<IPrmCustomActivity> prmCustomActivities) {
        super(callingTag);
        this.prmCustomActivities = prmCustomActivities;
    }

    public IPrmCustomActivity getPrmCustomActivity() {
        return prmCustomActivity;
    }

    public ArrayList<IPrmCustomActivity> getPrmCustomActivities() {
        return prmCustomActivities;
    }
}
