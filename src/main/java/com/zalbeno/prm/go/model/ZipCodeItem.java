/*
 * Wraps one zip code string as a filter item. The code serves as the filter text, the id, and the
 * value sent under the "zipCode" key, and it travels through a parcel as that single string.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;

public class ZipCodeItem implements FilterItem {
    private String zipCode;

    public ZipCodeItem(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public String getFilterString() {
        return zipCode;
    }

    @Override
    public String getFilterSubtitle() {
        // Zip codes have no subtitle, so an empty string is returned.
        return "";
    }

    @Override
    public String getId() {
        return zipCode;
    }

    @Override
    public String getKey() {
        // All zip code items share this filter key.
        return "zipCode";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.zipCode);
    }

    /**
     * Leaves zipCode null; only code inside this class can call it.
     */
    private ZipCodeItem() {
    }

    private ZipCodeItem(Parcel in) {
        // Reads back the single string that writeToParcel wrote, so the two must stay in step.
        this.zipCode = in.readString();
    }

    public static final Parcelable.Creator<ZipCodeItem> CREATOR = new Parcelable.Creator<ZipCodeItem>() {
        public ZipCodeItem createFromParcel(Parcel source) {
            return new ZipCodeItem(source);
        }

        public ZipCodeItem[] newArray(int size) {
            return new ZipCodeItem[size];
        }
    };
}
