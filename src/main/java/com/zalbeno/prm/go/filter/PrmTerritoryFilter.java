/*
 * Configures the territory list screen for the shared filter framework: it supplies the territory
 * endpoint URLs, string and drawable resources, analytics events and the JSON parser that turns a
 * response into filterable items. An optional Territory, set only through the static factory or
 * restored from a Parcel, decides whether remote filter providers can be fetched. Without a
 * territory, fetchFilterProviders yields null. Clicks on list items are posted to the event bus as
 * territory click events.
 */
package com.zalbeno.prm.go.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.ZalbenoApplication;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.clickevents.TerritoryClickEvent;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.Territory;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

public class PrmTerritoryFilter implements PrmFilter, Parcelable {
    public static PrmTerritoryFilter newInstance(){
        return new PrmTerritoryFilter();
    }

    public static PrmTerritoryFilter newInstance(Territory territory){
        PrmTerritoryFilter filter;
        // Passing null falls back to the no-territory instance, so callers can hand over an
        // unresolved territory without checking it first.
        if (territory == null) {
            filter = newInstance();
        } else {
            filter = new PrmTerritoryFilter();
            filter.mTerritory = territory;
        }
        return filter;
    }

    /**
     * The only state this filter carries; it is the one value written to and read from the Parcel,
     * and it may be null.
     */
    private Territory mTerritory;

    @Override
    public String getUrl(Map<String, String> queryMap, Context context) {
        // Uses the same base path as the recents URL, with every entry of queryMap added as a
        // query parameter.
        return ZalbenoUrlProvider.build().territories().path("myTerritories").addParams(queryMap).build(context);
    }
    @Override
    public String getRecentsUrl(Context context) {
        return ZalbenoUrlProvider.build().territories().path("myTerritories").build(context);
    }

    @Override
    public int getSearchResourceId() {
        return R.string.territory_search_hint;
    }

    @Override
    public int getMainTitleResourceId() {
        return R.string.drawer_territories;
    }

    @Override
    public int getFilterTitleResourceId() {
        return R.string.territory_filter_list_title;
    }

    @Override
    public ArrayList<FilterProvider> getDefaultFilterProviders() {
        return null;
    }

    @Override
    public void onFilterableItemClicked(PrmFilterable item) {
        // Every item passed here must be a Territory, otherwise the cast throws
        // ClassCastException.
        BusProvider.post(new TerritoryClickEvent((Territory)item));
    }

    @Override
    public int getRecentsListTitleResId() {
        return R.string.territories_mine;
    }

    @Nullable
    @Override
    public Observable<ArrayList<FilterProvider>> fetchFilterProviders(@NonNull Context context) {
        // Returns null rather than an empty Observable when no territory was given, so callers
        // must check for null as the annotation warns.
        return mTerritory == null ? null : ZalbenoApplication.getTerritoryFilterHandler().getFilterProvidersFromServer(context, mTerritory);
    }


    @Override
    public boolean reloadListOnResume() {
        return true;
    }

    @Override
    public boolean hasRemoteFilterProviders() {
        return true;
    }

    @Override
    public void sendAnalyticsListScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "territories_search");
    }

    @Override
    public void sendAnalyticsFilterScreenView(@NonNull Context context) {
        // nop
    }

    @Override
    public void sendAnalyticsFilterOptionsScreenView(@NonNull Context context, @NonNull String filterSuffix) {
        //nop
    }

    @Override
    public void sendAnalyticsListSearchedEvent(@NonNull Context context) {
        AnalyticsHelper.sendEventForOrg(context, "searched_territories", "");
    }

    @Override
    public void sendAnalyticsListFilterAddedEvent(@NonNull Context context) {
        AnalyticsHelper.sendEventForOrg(context, "territory_filter_applied", "");
    }


    @Override
    public int getType() {
        return Types.TERRITORY;
    }

    @Override
    public ArrayList<PrmFilterable> serializeJson(String json) {
        ArrayList<Territory> list = ApiSerializationProvider.serializeTerritories(json);
        // The copy is needed because an ArrayList<Territory> is not an ArrayList<PrmFilterable> in
        // Java generics; a null parse result passes through as null.
        return (list != null) ? new ArrayList<PrmFilterable>(list) : null;
    }

    @Override
    public int getEmptyViewIconResource() {
        return R.drawable.ic_empty_territory;
    }

    @Override
    public int getEmptyViewStartTextResource() {
        return R.string.territories_empty_start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records null, so a filter built without a territory is restored
        // with mTerritory still null.
        dest.writeParcelable(this.mTerritory, flags);
    }

    private PrmTerritoryFilter() {
    }

    private PrmTerritoryFilter(Parcel in) {
        // Reads back the single value written by writeToParcel, using Territory's class loader so
        // the concrete type can be created.
        this.mTerritory = in.readParcelable(Territory.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrmTerritoryFilter> CREATOR = new Parcelable.Creator<PrmTerritoryFilter>() {
        @Override
        public PrmTerritoryFilter createFromParcel(Parcel source) {
            return new PrmTerritoryFilter(source);
        }

        @Override
        public PrmTerritoryFilter[] newArray(int size) {
            return new PrmTerritoryFilter[size];
        }
    };
}
