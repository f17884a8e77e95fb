/*
 * Contract for an editor view: it is given a non-null activity to display, and later a created or
 * updated result, which may be null.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

public interface PrmCustomActivityEditorView extends PrmView {
    void displayActivity(@NonNull IPrmCustomActivity activity);
    void onActivityCreated(@Nullable IPrmCustomActivity newActivity, boolean isUpdate);
}
