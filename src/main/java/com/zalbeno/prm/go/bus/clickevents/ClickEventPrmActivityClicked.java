/*
 * Bus event for a tap on a custom activity, optionally carrying the host that the activity belongs
 * to.
 */
package com.zalbeno.prm.go.bus.clickevents;

import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

public class ClickEventPrmActivityClicked {

    private PrmActivityHost activityHost;
    private IPrmCustomActivity activity;

    public ClickEventPrmActivityClicked(IPrmCustomActivity activity, PrmActivityHost activityHost){
        this.activity = activity;
        this.activityHost = activityHost;
    }

    /**
     * Leaves the host null, so subscribers must check getActivityHost before using it.
     */
    public ClickEventPrmActivityClicked(IPrmCustomActivity activity) {
        this.activity = activity;
    }

    public IPrmCustomActivity getActivity(){
        return activity;
    }

    public PrmActivityHost getActivityHost() {
        return activityHost;
    }
}
