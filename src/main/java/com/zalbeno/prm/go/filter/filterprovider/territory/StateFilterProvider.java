/*
 * Supplies the state column of the territory filter: the "mailingState" key plus the text and
 * string resources shown when listing and adding states. TerritoryFilterHandler fills its values
 * with the distinct states found on a territory's provider locations. The Parcelable CREATOR
 * rebuilds it through the Parcel constructor, which hands off to the parent's Parcel constructor.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.R;

public class StateFilterProvider extends ProviderLocationFilterProvider
{

    @Override
    public String getKey()
    {
        return "mailingState";
    }

    @Override
    public String getAddButtonText(Context context)
    {
        return context.getString(R.string.territory_filter_add_state);
    }

    @Override
    public int getQueryHintStringResId()
    {
        return R.string.territory_filter_search_hint_state;
    }

    @Override
    public int getAddFilterTitleResId()
    {
        return R.string.territory_filter_title_select_state;
    }

    @Override
    public String getFilterListTitle(Context context)
    {
        return context.getString(R.string.territory_filter_title_state);
    }

    public static final Parcelable.Creator<StateFilterProvider> CREATOR = new Parcelable.Creator<StateFilterProvider>()
    {
        @Override
        public StateFilterProvider createFromParcel(Parcel in)
        {
            return new StateFilterProvider(in);
        }

        @Override
        public StateFilterProvider[] newArray(int size)
        {
            return new StateFilterProvider[size];
        }
    };

    /**
     * Runs the parent's Parcel constructor, so the restored provider has saveAllValues set before
     * its saved state is read.
     */
    protected StateFilterProvider(Parcel in)
    {
        super(in);
    }

    public StateFilterProvider()
    {
    }

}
