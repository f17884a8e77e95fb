/*
 * Implements IPrmReference for plain strings: each reference pairs a name with an id and carries a
 * position used only for sorting. The static helpers turn strings into references whose id is the
 * decimal form of the string's hashCode, and ReferenceComparator orders references by position.
 * Equality uses name and id but not position.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PrmReference implements IPrmReference {

    @Expose
    private String name;
    @Expose
    private String id;
    /**
     * Not exposed and not part of equals; it stays 0 until setArrayPosition is called, so freshly
     * built references all compare as equal in ReferenceComparator.
     */
    private int arrayPos;

    private PrmReference(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getPosition() {
        return arrayPos;
    }

    @Override
    public void setArrayPosition(int arrayPos) {
        this.arrayPos = arrayPos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrmReference that = (PrmReference) o;

        return (name != null ? name.equals(that.name) : that.name == null) && (id != null ? id.equals(that.id) : that.id == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<PrmReference> CREATOR = new Parcelable.Creator<PrmReference>() {
        public PrmReference createFromParcel(Parcel source) {
            return new PrmReference(source);
        }

        public PrmReference[] newArray(int size) {
            return new PrmReference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        // Unlike equals, parceling keeps arrayPos, so sort order survives the trip.
        dest.writeInt(this.arrayPos);
    }

    public PrmReference() {
    }

    private PrmReference(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.arrayPos = in.readInt();
    }

    public static class ReferenceComparator implements Comparator<IPrmReference> {

        @Override
        public int compare(IPrmReference lhs, IPrmReference rhs) {
            // utilize the array position of the values to determine the sort order
            return PrmReference.compare(lhs.getPosition(), rhs.getPosition());
        }
    }

    @Nullable
    public static ArrayList<IPrmReference> stringToReference(@Nullable ArrayList<String> items) {
        ArrayList<IPrmReference> list = null;

        if (items != null) {
            list = new ArrayList<>();
            for (int i = 0, len = items.size(); i < len; i++) {
                String s = items.get(i);
                // Each element must be non-null. Example: "abc" gets id "96354", its hashCode, and
                // equal strings always get equal ids.
                list.add(new PrmReference(s, String.valueOf(s.hashCode())));
            }
        }

        return list;
    }

    @Nullable
    public static ArrayList<IPrmReference> stringToReference(@Nullable List<String> items) {
        ArrayList<IPrmReference> list = null;

        if (items != null) {
            list = new ArrayList<>();
            for (int i = 0, len = items.size(); i < len; i++) {
                String s = items.get(i);
                list.add(new PrmReference(s, String.valueOf(s.hashCode())));
            }
        }

        return list;
    }

    public static PrmReference createReferenceFromString(String item) {
        // item must be non-null, since its hashCode becomes the id.
        return new PrmReference(item, String.valueOf(item.hashCode()));
    }

    /**
     * Comparing instead of subtracting keeps the sign right even when positions lie far apart,
     * where lhs - rhs could overflow.
     */
    private static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

}
