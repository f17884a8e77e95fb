/*
 * Supplies the city column of the territory filter: the "mailingCity" key plus the text and string
 * resources shown when listing and adding cities. TerritoryFilterHandler fills its values with the
 * distinct cities found on a territory's provider locations. The Parcelable CREATOR rebuilds it
 * through the Parcel constructor, which hands off to the parent's Parcel constructor.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.R;

public class CityFilterProvider extends ProviderLocationFilterProvider
{

    @Override
    public String getKey()
    {
        return "mailingCity";
    }

    @Override
    public String getAddButtonText(Context context)
    {
        return context.getString(R.string.territory_filter_add_city);
    }

    @Override
    public int getQueryHintStringResId()
    {
        return R.string.territory_filter_search_hint_city;
    }

    @Override
    public int getAddFilterTitleResId()
    {
        return R.string.territory_filter_title_select_city;
    }

    @Override
    public String getFilterListTitle(Context context)
    {
        return context.getString(R.string.territory_filter_title_city);
    }

    public static final Parcelable.Creator<CityFilterProvider> CREATOR = new Parcelable.Creator<CityFilterProvider>()
    {
        @Override
        public CityFilterProvider createFromParcel(Parcel in)
        {
            return new CityFilterProvider(in);
        }

        @Override
        public CityFilterProvider[] newArray(int size)
        {
            return new CityFilterProvider[size];
        }
    };

    /**
     * Runs the parent's Parcel constructor, which calls the no-argument constructor before reading
     * the saved state back.
     */
    protected CityFilterProvider(Parcel in)
    {
        super(in);
    }

    public CityFilterProvider()
    {
    }

}
