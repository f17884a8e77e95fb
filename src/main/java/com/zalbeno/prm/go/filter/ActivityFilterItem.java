/*
 * Filter item that holds only a display string and always reports the area-of-expertise key, with
 * an empty subtitle and an empty id.
 */
package com.zalbeno.prm.go.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityFilterItem implements FilterItem, Parcelable {
    private String displayString;

    public ActivityFilterItem(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Leaves displayString null, so getFilterString returns null for an item built this way.
     */
    public ActivityFilterItem() {
    }

    @Override
    public String getFilterString() {
        return displayString;
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getKey() {
        // Same key that FilterUtils.isAreaOfExpertiseFilter tests for, so these items count as
        // area-of-expertise filters.
        return "aoeIds";
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the display string is parcelled, and the Parcel constructor reads that one string
        // back, so the two must stay in step.
        dest.writeString(this.displayString);
    }

    private ActivityFilterItem(Parcel in) {
        this.displayString = in.readString();
    }

    public static final Creator<ActivityFilterItem> CREATOR = new Creator<ActivityFilterItem>() {
        public ActivityFilterItem createFromParcel(Parcel source) {
            return new ActivityFilterItem(source);
        }

        public ActivityFilterItem[] newArray(int size) {
            return new ActivityFilterItem[size];
        }
    };
}
