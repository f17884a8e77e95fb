/*
 * Holds a user and their organization as read by Gson from the exposed fields, and passes them
 * between Android components as a Parcelable. There are no setters, so values arrive only through
 * deserialization or a Parcel.
 */
package com.zalbeno.prm.go.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PrmUser implements IDataModel, Parcelable
{
    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    private String organizationId;

    @Expose
    private String organizationName;

    @Override
    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getOrganizationName()
    {
        return organizationName;
    }

    public String getOrganizationId()
    {
        return organizationId;
    }

    public static final Parcelable.Creator<PrmUser> CREATOR = new Parcelable.Creator<PrmUser>()
    {
        public PrmUser createFromParcel(Parcel source) {
            return new PrmUser(source);
        }

        public PrmUser[] newArray(int size) {
            return new PrmUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor below; all four are strings, so null
        // values travel through as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.organizationId);
        dest.writeString(this.organizationName);
    }

    public PrmUser() {}

    private PrmUser(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.organizationId = in.readString();
        this.organizationName = in.readString();
    }
}
