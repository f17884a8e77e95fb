/*
 * Batch operations on custom activities, shared by the list and detail presenter contracts: delete
 * or close a given list.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

import java.util.ArrayList;

public interface IActivityAlterPresenter {
    void deleteActivities(@NonNull final ArrayList<IPrmCustomActivity> activitiesToDelete);

    void closeActivities(@NonNull final ArrayList<IPrmCustomActivity> activitiesToClose);
}
