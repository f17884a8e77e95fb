/*
 * Specialty model filled by Gson through its @Expose fields, passed between components as a
 * Parcelable, and shown in the filter UI through FilterItem, where the name is the displayed text
 * and the classification the subtitle. Because equals and hashCode use only the id, two
 * specialties with the same id but different names or flags count as one in sets and maps.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;
import com.google.gson.annotations.Expose;

/**
 * Filter item for a specialty, sent under the "specialtyIds" key. Equality and hashing use only
 * the id.
 */
public class Specialty implements Nameable, FilterItem
{
    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String classification;

    @Expose
    private boolean isPrimary;

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getClassification()
    {
        return classification;
    }

    public boolean isPrimary()
    {
        return isPrimary;
    }

    @Override
    public String getFilterString()
    {
        return name;
    }

    /**
     * The classification is the subtitle, e.g. "Family Practice"; "" when it has none.
     */
    @Override
    public String getFilterSubtitle()
    {
        return classification != null ? classification : "";
    }

    @Override
    public String getKey()
    {
        // Every Specialty returns the same key, so all chosen specialties are grouped under that
        // one key.
        return "specialtyIds";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.classification);
        // The flag goes into the parcel as an int, 1 or 0, and the parcel constructor reads any
        // non-zero value back as true.
        dest.writeInt(this.isPrimary ? 1 : 0);
    }

    public Specialty()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Specialty(Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.classification = in.readString();
        this.isPrimary = in.readInt() != 0;
    }

    public static final Parcelable.Creator<Specialty> CREATOR = new Parcelable.Creator<Specialty>()
    {
        public Specialty createFromParcel(Parcel source)
        {
            return new Specialty(source);
        }

        public Specialty[] newArray(int size)
        {
            return new Specialty[size];
        }
    };

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // Specialty, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Specialty specialty = (Specialty) o;

        // Two specialties with null ids are equal, and hashCode gives both 0, so the two methods
        // stay consistent.
        return id != null ? id.equals(specialty.id) : specialty.id == null;
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }
}
