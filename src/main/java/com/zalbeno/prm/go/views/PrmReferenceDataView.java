/*
 * Delivers loaded reference items, which may be null, with a flag that tells whether this load was
 * a refresh.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.IPrmReference;

import java.util.ArrayList;

public interface PrmReferenceDataView extends PrmView {

    void onReferenceItemLoaded(@Nullable ArrayList<IPrmReference> items, boolean refreshed);
}
