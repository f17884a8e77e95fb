/*
 * Callbacks for a view that is told when custom activities are closed or deleted. Both callbacks
 * may receive a null list.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

public interface PrmActivityAlteredView extends PrmView {
    void onActivityClosed(@Nullable ArrayList<IPrmCustomActivity> activities);
    void onActivityDeleted(@Nullable ArrayList<IPrmCustomActivity> activities);
}
