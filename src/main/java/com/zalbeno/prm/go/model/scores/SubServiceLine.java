/*
 * Holds an id and a name decoded by Gson from the annotated fields and readable through Nameable;
 * parcelling lets instances pass between components.
 */
package com.zalbeno.prm.go.model.scores;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.Nameable;
import com.google.gson.annotations.Expose;

/**
 * A sub service line, as listed by the SubServiceLines endpoint.
 */
public class SubServiceLine implements Nameable, Parcelable {

    @Expose
    private String id;

    @Expose
    private String name;

    public SubServiceLine() {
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
        // Written id first, then name; the Parcel constructor must read them in that same order.
        dest.writeString(id);
        dest.writeString(name);
    }

    private SubServiceLine(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Parcel calls this to rebuild instances; newArray serves typed array reads.
     */
    public static final Parcelable.Creator<SubServiceLine> CREATOR = new Parcelable.Creator<SubServiceLine>() {
        public SubServiceLine createFromParcel(Parcel source) {
            return new SubServiceLine(source);
        }

        public SubServiceLine[] newArray(int size) {
            return new SubServiceLine[size];
        }
    };
}
