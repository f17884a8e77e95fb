/*
 * Shared base for the zip, city and state providers, whose lists are built locally from a
 * territory's provider locations rather than fetched. The service fetch does nothing, and the
 * remote URL and analytics suffix are empty. The no-argument constructor sets saveAllValues, and
 * the Parcel constructor calls it before detachFromParcel, so restored instances carry the same
 * setting.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.filter.filterprovider.BaseFilterProvider;

public abstract class ProviderLocationFilterProvider extends BaseFilterProvider
{

    @Override
    public String getAnalyticsSuffix()
    {
        return "";
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup)
    {
        // do nothing
        // We populate the data from the parent, we shouldn't be able to cause the list to update
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query)
    {
        return "";
    }

    @Override
    public int getSelectedValueLimit()
    {
        return -1;
    }

    @Override
    public boolean shouldShowAddButton()
    {
        return true;
    }

    public ProviderLocationFilterProvider()
    {
        super();
        saveAllValues = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writing goes through attachToParcel and reading through detachFromParcel in the Parcel
        // constructor, so the two must stay in matching order.
        attachToParcel(dest, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    protected ProviderLocationFilterProvider(Parcel in)
    {
        this();
        detachFromParcel(in);
    }
}
