/*
 * Parcelable named reference with an id and a sortable position.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcelable;

public interface IPrmReference extends Parcelable {
    String getName();

    String getId();

    int getPosition();

    void setArrayPosition(int position);
}
