package com.zalbeno.prm.go.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.clickevents.ProviderClickEvent;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.Provider;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

/**
 * PrmFilter for providers. It points the list screen at the provider endpoint and its "myRecent"
 * path, supplies provider strings and icons, and offers all five default filters including
 * territory. It has no fields, so parcelling writes and reads nothing. Clicking an item posts a
 * ProviderClickEvent on the bus, and server responses are parsed into Provider objects and widened
 * to PrmFilterable.
 */
public class PrmProviderFilter implements PrmFilter, Parcelable {

    //<editor-fold desc="Lifecycle Stuff">
    public static PrmProviderFilter newInstance() {
        // The constructors are private, so instances come only from newInstance or from CREATOR.
        return new PrmProviderFilter();
    }

    private PrmProviderFilter() {
    }
    //</editor-fold>

    @Override
    public String getUrl(Map<String, String> queryParams, Context context) {
        // Adds the query parameters to the provider endpoint, and build(context) produces the
        // final URL string.
        return ZalbenoUrlProvider.build().provider()
                .addParams(queryParams)
                .build(context);
    }

    @Override
    public String getRecentsUrl(Context context) {
        // Same provider endpoint with the "myRecent" path added and no query parameters.
        return ZalbenoUrlProvider.build().provider()
                .path("myRecent")
                .build(context);
    }

    @Override
    public int getSearchResourceId() {
        return R.string.provider_search_hint;
    }

    @Override
    public int getMainTitleResourceId() {
        return R.string.drawer_physician;
    }

    @Override
    public int getFilterTitleResourceId() {
        return R.string.filter_list_title_provider;
    }

    @Override
    public ArrayList<FilterProvider> getDefaultFilterProviders() {
        // Passing true adds the territory filter, giving five filters: area of expertise,
        // practice, specialty, zip code and territory.
        return FilterUtils.buildDefaultProviderFilterTypes(true);
    }

    @Override
    public int getType() {
        // Marks this list as a provider list for callers that branch on the type.
        return Types.PROVIDER;
    }

    @Override
    public ArrayList<PrmFilterable> serializeJson(String serverResponse) {
        ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(serverResponse);
        // The explicit type argument widens Provider to PrmFilterable in the copied list; a null
        // parse result is passed on as null.
        return providers != null ? new ArrayList<PrmFilterable>(providers) : null;
    }

    @Override
    public int getEmptyViewIconResource() {
        return R.drawable.ic_empty_provider;
    }

    @Override
    public int getEmptyViewStartTextResource() {
        return R.string.provider_empty_start;
    }

    @Override
    public void onFilterableItemClicked(PrmFilterable filterable) {
        // The cast requires the list to hold Provider items, as serializeJson produces; any other
        // PrmFilterable throws ClassCastException.
        BusProvider.post(new ProviderClickEvent((Provider) filterable));
    }

    @Override
    public int getRecentsListTitleResId() {
        return R.string.provider_recent_searches;
    }

    @Override
    public boolean reloadListOnResume() {
        // The list is not fetched again when the screen resumes.
        return false;
    }

    @Override
    public boolean hasRemoteFilterProviders() {
        // No filters are fetched remotely, so getDefaultFilterProviders is the only source of
        // filters.
        return false;
    }

    @Nullable
    @Override
    public Observable<ArrayList<FilterProvider>> fetchFilterProviders(@NonNull Context context) {
        // Returns null, which matches hasRemoteFilterProviders returning false.
        return null;
    }

    @Override
    public void sendAnalyticsListScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "providers_search");
    }

    @Override
    public void sendAnalyticsFilterScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "providers_filter");
    }

    @Override
    public void sendAnalyticsFilterOptionsScreenView(@NonNull Context context, @NonNull String filterSuffix) {
        // The suffix is appended to the base name, e.g. "zip" gives the screen name
        // "providers_filter_zip".
        AnalyticsHelper.sendScreenView(context, "providers_filter_" + filterSuffix);
    }

    @Override
    public void sendAnalyticsListSearchedEvent(@NonNull Context context) {
        // The event is sent with an empty label; the event names differ in form from the practice
        // ones, so analytics queries must use these exact strings.
        AnalyticsHelper.sendEventForOrg(context, "searched_providers", "");
    }

    @Override
    public void sendAnalyticsListFilterAddedEvent(@NonNull Context context) {
        AnalyticsHelper.sendEventForOrg(context, "provider_filter_applied", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, since the filter has no fields; the Parcel constructor correspondingly
     * reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private PrmProviderFilter(Parcel in) {
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances; createFromParcel uses the empty
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PrmProviderFilter> CREATOR = new Parcelable.Creator<PrmProviderFilter>() {
        @Override
        public PrmProviderFilter createFromParcel(Parcel source) {
            return new PrmProviderFilter(source);
        }

        @Override
        public PrmProviderFilter[] newArray(int size) {
            return new PrmProviderFilter[size];
        }
    };

}
