/*
 * Supplies the zip column of the territory filter: the "zipCode" key plus the strings shown when
 * listing and adding zip codes. The query hint and the list title reuse the same filter_title_zip
 * resource. TerritoryFilterHandler fills it with the distinct postal codes of a territory's
 * provider locations, and the CREATOR rebuilds it through the Parcel constructor.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.R;

public class TerritoryZipFilterProvider extends ProviderLocationFilterProvider
{
    @Override
    public String getKey()
    {
        return "zipCode";
    }

    @Override
    public String getAddButtonText(Context context)
    {
        return context.getString(R.string.filter_add_zip);
    }

    @Override
    public int getQueryHintStringResId()
    {
        return R.string.filter_title_zip;
    }

    @Override
    public int getAddFilterTitleResId()
    {
        return R.string.territory_filter_title_select_zip;
    }

    @Override
    public String getFilterListTitle(Context context)
    {
        return context.getString(R.string.filter_title_zip);
    }

    public static final Parcelable.Creator<TerritoryZipFilterProvider> CREATOR = new Parcelable.Creator<TerritoryZipFilterProvider>()
    {
        @Override
        public TerritoryZipFilterProvider createFromParcel(Parcel in)
        {
            return new TerritoryZipFilterProvider(in);
        }

        @Override
        public TerritoryZipFilterProvider[] newArray(int size)
        {
            return new TerritoryZipFilterProvider[size];
        }
    };

    /**
     * Runs the parent's Parcel constructor, which sets saveAllValues before reading the saved
     * state back.
     */
    protected TerritoryZipFilterProvider(Parcel in)
    {
        super(in);
    }

    public TerritoryZipFilterProvider()
    {
    }
}
