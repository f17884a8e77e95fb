/*
 * Holds one selectable option, a value with its display label and a default flag, read from JSON
 * by Gson and passed between Android components as a Parcelable. Gson fills only the fields marked
 * @Expose, and the key is assigned afterwards through setKey. As a FilterItem the option is shown
 * and identified by its label, with an empty subtitle. Equality and hashing use value, label and
 * key together.
 */
package com.zalbeno.prm.go.model.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;
import com.google.gson.annotations.Expose;

public class DescribesItem implements Parcelable, FilterItem {
    @Expose private String value;
    @Expose private String label;
    private String key;
    @Expose private boolean isDefault;

    public DescribesItem() {
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setKey(String key) {
        this.key = key;
    }

    //region class boilerplate
    @SuppressWarnings("RedundantIfStatement")
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DescribesItem describesItem = (DescribesItem) o;

        // isDefault takes no part in equality, matching hashCode, so two options that differ only
        // in that flag compare equal.
        if (key != null ? !key.equals(describesItem.key) : describesItem.key != null) return false;
        if (label != null ? !label.equals(describesItem.label) : describesItem.label != null) return false;
        if (value != null ? !value.equals(describesItem.value) : describesItem.value != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        // Combines value, label and key with the usual multiplier of 31, with null counting as 0,
        // so it stays consistent with equals.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly, because
        // Parcel reads values back by position.
        dest.writeString(this.value);
        dest.writeString(this.label);
        dest.writeString(this.key);
        // The boolean is stored as an int, 1 for true and 0 for false; the reader treats any
        // non-zero value as true.
        dest.writeInt(this.isDefault ? 1 : 0);
    }

    private DescribesItem(Parcel in) {
        this.value = in.readString();
        this.label = in.readString();
        this.key = in.readString();
        this.isDefault = in.readInt() != 0;
    }

    public static final Parcelable.Creator<DescribesItem> CREATOR = new Parcelable.Creator<DescribesItem>() {
        @Override
        public DescribesItem createFromParcel(Parcel source) {
            return new DescribesItem(source);
        }

        @Override
        public DescribesItem[] newArray(int size) {
            return new DescribesItem[size];
        }
    };

    @Override
    public String getFilterString() {
        return getLabel();
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getId() {
        // The label also serves as the identifier, so two options with the same label but
        // different values share one id.
        return getLabel();
    }
    //endregion

    public static class Types {
        public static final String STATUS = "status";
        public static final String TYPE = "type";

        public static final String REASON = "reason";
        public static final String PRIORITY = "priority";
        public static final String ORIGIN = "origin";
    }
}
