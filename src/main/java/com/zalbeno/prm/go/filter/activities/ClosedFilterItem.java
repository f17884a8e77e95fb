/*
 * Fixed filter item for closed activities: it always reports the key isClosed with id true and
 * shows the label Completed. It carries no state of its own, so it writes nothing to its Parcel.
 */
package com.zalbeno.prm.go.filter.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;

/**
 * Filter item that filters for closed activities
 */
public class ClosedFilterItem implements FilterItem, Parcelable {
    public static final String COMPLETED = "Completed";
    public static final String TRUE = "true";


    @Override
    public String getId() {
        return TRUE;
    }

    @Override
    public String getFilterString() {
        return COMPLETED;
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getKey() {
        return "isClosed";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There is nothing to write because every instance is identical; the Parcel constructor reads
     * nothing to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public ClosedFilterItem(){
        // nop
    }

    private ClosedFilterItem(Parcel in) {
        // nop
    }

    public static final Parcelable.Creator<ClosedFilterItem> CREATOR = new Parcelable.Creator<ClosedFilterItem>() {
        @Override
        public ClosedFilterItem createFromParcel(Parcel source) {
            return new ClosedFilterItem(source);
        }

        @Override
        public ClosedFilterItem[] newArray(int size) {
            return new ClosedFilterItem[size];
        }
    };
}
