/*
 * Wraps one plain string, such as a city, state or zip, as a filter item. That string serves both
 * as the displayed filter string and as the id, and the key and subtitle are empty. It is written
 * to a Parcel as a single string and read back in the same order, and equality and hash code
 * depend only on that string.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.filter.FilterItem;

public class StringFilterItem implements FilterItem, Parcelable
{
    private String item;

    public StringFilterItem(String item)
    {
        this.item = item;
    }

    @Override
    public String getFilterString()
    {
        return item;
    }

    @Override
    public String getFilterSubtitle()
    {
        return "";
    }

    @Override
    public String getKey()
    {
        return "";
    }

    @Override
    public String getId()
    {
        return item;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.item);
    }

    public static final Creator<StringFilterItem> CREATOR = new Creator<StringFilterItem>()
    {
        @Override
        public StringFilterItem createFromParcel(Parcel source)
        {
            return new StringFilterItem(source);
        }

        @Override
        public StringFilterItem[] newArray(int size)
        {
            return new StringFilterItem[size];
        }
    };

    protected StringFilterItem(Parcel in)
    {
        this.item = in.readString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // StringFilterItem holding the same string.
        if (o == null || getClass() != o.getClass()) return false;

        StringFilterItem that = (StringFilterItem) o;

        // Two items are equal when both strings are null or both are equal, so "Reno" equals
        // "Reno" but not "reno".
        return !(item != null ? !item.equals(that.item) : that.item != null);

    }

    @Override
    public int hashCode()
    {
        return item != null ? item.hashCode() : 0;
    }
}
