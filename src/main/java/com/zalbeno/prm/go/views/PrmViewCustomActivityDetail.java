/*
 * Detail view for one custom activity: it displays a non-null activity and inherits the closed and
 * deleted callbacks.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

public interface PrmViewCustomActivityDetail extends PrmActivityAlteredView {
    void displayActivity(@NonNull IPrmCustomActivity activity);
}
