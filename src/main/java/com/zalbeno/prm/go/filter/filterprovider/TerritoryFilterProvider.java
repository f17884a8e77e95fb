/*
 * Supplies the territory filter on top of BaseFilterProvider. It provides the "territoryIds" query
 * key, the territory UI strings, a territories search URL, TerritoryFetchService for loading
 * values and parsing of search JSON into Territory items. Selection limits, query building and
 * parceling come from the base class. Both constructors are private, so instances come from
 * newInstance or from CREATOR.
 */
package com.zalbeno.prm.go.filter.filterprovider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.service.ServiceBuilder;
import com.zalbeno.prm.go.api.service.TerritoryFetchService;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.model.Territory;

import java.util.ArrayList;

public class TerritoryFilterProvider extends BaseFilterProvider implements Parcelable {


    public static TerritoryFilterProvider newInstance() {
        TerritoryFilterProvider territoryFilterProvider = new TerritoryFilterProvider();
        // Turns off saving of all values, so parcels carry only the next URL, the selection and
        // the flag.
        territoryFilterProvider.saveAllValues(false);
        return territoryFilterProvider;
    }

    @Override
    public String getKey() {
        return "territoryIds";
    }

    @Override
    public String getAddButtonText(Context context) {
        return context.getResources().getString(R.string.filter_add_territory);
    }

    @Override
    public int getSelectedValueLimit() {
        // No cap, because the base evicts items only for limits above zero.
        return FilterProvider.NO_LIMIT;
    }

    @Override
    public int getQueryHintStringResId() {
        return R.string.filter_search_hint_territories;
    }

    @Override
    public int getAddFilterTitleResId() {
        return R.string.filter_title_select_territories;
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.filter_title_territory);
    }

    @Override
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // The request is tagged with apiGroup.
        ServiceBuilder serviceBuilder = new TerritoryFetchService.Builder().callingTag(apiGroup);

        // Only a non-empty url is set on the builder; a null or empty one is not passed.
        if (!TextUtils.isEmpty(url)) {
            serviceBuilder.url(url);
        }

        serviceBuilder.start(context);
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        // The search URL is built by ZalbenoUrlProvider on the territories path, with the query
        // text added.
        return ZalbenoUrlProvider.build().territories().query(query).build(context);
    }

    @Override
    public ArrayList<FilterItem> serializeSearchJson(@NonNull String json) {
        // Parses the JSON as territories instead of the base's area-of-expertise default. A null
        // result stays null; otherwise the Territory list is copied into a FilterItem list.
        ArrayList<Territory> filterItemList = ApiSerializationProvider.serializeTerritories(json);
        return filterItemList != null ? new ArrayList<FilterItem>(filterItemList) : null;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "territories";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to attachToParcel, and the Parcel constructor reads the fields back through
        // detachFromParcel in the same order.
        attachToParcel(dest, flags);
    }


    private TerritoryFilterProvider() {}

    private TerritoryFilterProvider(Parcel in) {
        detachFromParcel(in);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled territory providers.
     */
    public static final Parcelable.Creator<TerritoryFilterProvider> CREATOR = new Parcelable.Creator<TerritoryFilterProvider>() {
        @Override
        public TerritoryFilterProvider createFromParcel(Parcel source) {
            return new TerritoryFilterProvider(source);
        }

        @Override
        public TerritoryFilterProvider[] newArray(int size) {
            return new TerritoryFilterProvider[size];
        }
    };
}
