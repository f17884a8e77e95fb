/*
 * Represents an area of expertise read by Gson from its exposed fields, shown in filter lists by
 * its name and sent under the aoeIds key, and passed between Android components as a Parcelable.
 * Identity rests on id alone: equals and hashCode ignore name, code and isPrimary.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;
import com.google.gson.annotations.Expose;

public class AreaOfExpertise implements Nameable, FilterItem
{
    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String code;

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

    public String getCode()
    {
        return code;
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

    @Override
    public String getFilterSubtitle()
    {
        // No subtitle is shown; an empty string is returned rather than null.
        return "";
    }

    @Override
    public String getKey()
    {
        return "aoeIds";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here must match the Parcel constructor exactly; the boolean travels as an
        // int, 1 for true and 0 for false.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeInt(this.isPrimary ? 1 : 0);
    }

    public AreaOfExpertise()
    {
    }

    private AreaOfExpertise(Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.isPrimary = in.readInt() != 0;
    }

    public static final Parcelable.Creator<AreaOfExpertise> CREATOR = new Parcelable.Creator<AreaOfExpertise>()
    {
        public AreaOfExpertise createFromParcel(Parcel source)
        {
            return new AreaOfExpertise(source);
        }

        public AreaOfExpertise[] newArray(int size)
        {
            return new AreaOfExpertise[size];
        }
    };

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AreaOfExpertise aoe = (AreaOfExpertise) o;

        // Two areas with id "7" but different names are equal, and two areas with null ids are
        // also equal to each other.
        return id != null ? id.equals(aoe.id) : aoe.id == null;
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }
}
