package com.zalbeno.prm.go.filter;

import android.os.Parcelable;

import com.zalbeno.prm.go.model.IDataModel;

public interface FilterItem extends Parcelable, IDataModel {

    /**
     * A display string for this Model
     */
    String getFilterString();

    /**
     * A display string for this Model e.g. Family Practice
     */
    String getFilterSubtitle();

    /**
     * Names the filter this item belongs to, matched against keys such as "aoeIds" in FilterUtils.
     */
    String getKey();

}
