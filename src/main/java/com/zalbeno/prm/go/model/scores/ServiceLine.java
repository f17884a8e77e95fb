/*
 * Holds an id and a name decoded by Gson from the annotated fields, readable through Nameable, and
 * parcels both so instances can travel in Intents and Bundles.
 */
package com.zalbeno.prm.go.model.scores;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.Nameable;
import com.google.gson.annotations.Expose;

/**
 * The service line a provider score belongs to.
 */
public class ServiceLine implements Nameable, Parcelable {

    @Expose
    private String id;

    @Expose
    private String name;

    public ServiceLine() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads id then name, so this order must stay in step with it.
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Null strings survive the round trip, since writeString and readString keep null.
     */
    private ServiceLine(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<ServiceLine> CREATOR = new Parcelable.Creator<ServiceLine>() {
        public ServiceLine createFromParcel(Parcel source) {
            return new ServiceLine(source);
        }

        public ServiceLine[] newArray(int size) {
            return new ServiceLine[size];
        }
    };
}
