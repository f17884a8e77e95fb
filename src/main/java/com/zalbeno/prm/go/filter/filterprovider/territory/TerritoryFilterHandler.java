/*
 * Turns a territory's provider locations into three local filter providers: zip, city and state,
 * in that order. getFilterProvidersFromServer fetches the locations under TAG. It gathers the
 * distinct non-empty city, state and postal code of each billing and mailing address into three
 * sets, wraps each set as string items, sorts them and caches the list. Later calls return that
 * cached list without fetching again. cancelRequest cancels by the same TAG, and
 * replaceFilterProviders swaps the cached contents.
 */
package com.zalbeno.prm.go.filter.filterprovider.territory;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.LocationAddress;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

public class TerritoryFilterHandler
{
    public static final String TAG = TerritoryFilterHandler.class.getSimpleName();
    /**
     * Sets drop duplicates, so a city that appears on many locations, or on both addresses of one
     * location, is listed once; nothing here clears them, so they only grow.
     */
    private final Set<String> mCities = new HashSet<>();
    private final Set<String> mStates = new HashSet<>();
    private final Set<String> mZips   = new HashSet<>();
    /**
     * Null until the first successful fetch or replaceFilterProviders call; once non-null it
     * short-circuits later fetches.
     */
    private ArrayList<FilterProvider> mFilterProviders;


    private Observable<ArrayList<ProviderLocation>> fetchTerritoryProviderLocations(Context context, Territory territory)
    {
        return ZalbenoApi.fetchProviderLocations(context, territory, null, TAG);
    }

    public Observable<ArrayList<FilterProvider>> getFilterProvidersFromServer(Context context, Territory territory)
    {
        // Cached providers are returned as they are, so the territory argument has no effect once
        // the list exists.
        if (mFilterProviders != null)
        {
            return Observable.just(mFilterProviders);
        }

        return fetchTerritoryProviderLocations(context, territory).map(new Func1<ArrayList<ProviderLocation>, ArrayList<FilterProvider>>()
        {
            @Override
            public ArrayList<FilterProvider> call(ArrayList<ProviderLocation> providerLocations)
            {
                if (providerLocations == null)
                {
                    // A null response leaves the cache null, so the next call fetches again.
                    return null;
                }

                for (int i = 0, size = providerLocations.size(); i < size; i++)
                {
                    ProviderLocation providerLocation = providerLocations.get(i);
                    addLocation(providerLocation.getBillingAddress());
                    addLocation(providerLocation.getMailingAddress());
                }

                mFilterProviders = new ArrayList<>();

                TerritoryZipFilterProvider zipFilterProvider = new TerritoryZipFilterProvider();
                addItemsToFilterProviderList(mZips, zipFilterProvider);
                alphabetize(zipFilterProvider);
                mFilterProviders.add(zipFilterProvider);

                CityFilterProvider cityFilterProvider = new CityFilterProvider();
                addItemsToFilterProviderList(mCities, cityFilterProvider);
                alphabetize(cityFilterProvider);
                mFilterProviders.add(cityFilterProvider);

                StateFilterProvider stateFilterProvider = new StateFilterProvider();
                addItemsToFilterProviderList(mStates, stateFilterProvider);
                alphabetize(stateFilterProvider);
                mFilterProviders.add(stateFilterProvider);

                return mFilterProviders;
            }
        });
    }


    /**
     * Sorts with plain String.compareTo, which is case-sensitive: "Boston" sorts before "austin"
     * because uppercase letters have lower code points, and zip "02134" sorts before "10001". Null
     * items compare equal to anything.
     */
    private void alphabetize(@Nullable FilterProvider provider)
    {
        // A provider whose set was empty never had setAllValues called from this class, so its
        // list may be null and is then left unsorted.
        if (provider == null || provider.getAllValues() == null)
        {
            return;
        }

        ArrayList<FilterItem> allValues = provider.getAllValues();

        Collections.sort(allValues, new Comparator<FilterItem>()
        {
            @Override
            public int compare(FilterItem lhs, FilterItem rhs)
            {
                if (lhs == null || rhs == null)
                {
                    return 0;
                }

                return lhs.getFilterString().compareTo(rhs.getFilterString());
            }
        });
    }


    private void addItemsToFilterProviderList(Set<String> set, FilterProvider provider)
    {
        // Empty sets are skipped, leaving the provider's values untouched rather than set to an
        // empty list.
        if (set != null && set.size() > 0)
        {
            ArrayList<FilterItem> items = new ArrayList<>();
            for (String item : set)
            {
                items.add(new StringFilterItem(item));
            }

            provider.setAllValues(items);
        }
    }

    private void addLocation(@Nullable LocationAddress locationAddress)
    {
        if (locationAddress != null)
        {
            String city = locationAddress.getCity();
            String state = locationAddress.getState();
            String zip = locationAddress.getPostalCode();

            if (!TextUtils.isEmpty(city)) mCities.add(city);
            if (!TextUtils.isEmpty(state)) mStates.add(state);
            if (!TextUtils.isEmpty(zip)) mZips.add(zip);
        }
    }

    @Nullable
    public ArrayList<FilterProvider> getFilterProviders()
    {
        return mFilterProviders;
    }


    public void cancelRequest()
    {
        // Cancels the fetchProviderLocations request, which was issued under this same TAG.
        Utils.cancelApi(TAG);
    }

    public void replaceFilterProviders(@Nullable ArrayList<FilterProvider> filterProviders)
    {
        if (filterProviders == null)
        {
            return;
        }

        // The first call copies the given list instead of keeping a reference to it. Later calls
        // reuse the existing list, so anyone holding it from getFilterProviders sees the new
        // contents.
        if (mFilterProviders == null)
        {
            mFilterProviders = new ArrayList<>(filterProviders);
        }
        else
        {
            mFilterProviders.clear();
            mFilterProviders.addAll(filterProviders);
        }
    }
}
