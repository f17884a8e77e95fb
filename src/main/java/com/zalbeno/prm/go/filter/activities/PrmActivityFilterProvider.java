/*
 * Generic activity filter provider whose key is set by the caller after construction and also
 * serves as its list title. Equality and hashing come from the base class's getKey comparison, so
 * providers with the same key are equal.
 */
package com.zalbeno.prm.go.filter.activities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class PrmActivityFilterProvider extends BaseSortFilterProvider implements Parcelable {

    @Override
    public String getFilterListTitle(Context context) {
        // Returns the raw key, which stays null until setKey is called.
        return key;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "";
    }

    private String key;

    @Override
    public String getKey() {
        return key;
    }
    public void setKey(String key){
        this.key = key;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        // The key is written before the base fields, and the Parcel constructor reads it first;
        // both sides must keep this order.
        attachToParcel(dest, flags);
    }

    public PrmActivityFilterProvider() {
        super();
        saveAllValues = true;
    }

    private PrmActivityFilterProvider(Parcel in) {
        super();
        this.key = in.readString();
        detachFromParcel(in);
    }

    public static final Parcelable.Creator<PrmActivityFilterProvider> CREATOR = new Parcelable.Creator<PrmActivityFilterProvider>() {
        @Override
        public PrmActivityFilterProvider createFromParcel(Parcel source) {
            return new PrmActivityFilterProvider(source);
        }

        @Override
        public PrmActivityFilterProvider[] newArray(int size) {
            return new PrmActivityFilterProvider[size];
        }
    };
}
