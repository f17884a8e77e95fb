/*
 * Adds, on top of the closed and deleted callbacks, a callback that hands the view a list of
 * custom activities to display.
 */
package com.zalbeno.prm.go.views;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

public interface PrmCustomActivitiesView extends PrmActivityAlteredView {
    void displayActivities(ArrayList<IPrmCustomActivity> activities);
}
