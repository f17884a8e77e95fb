/*
 * PrmFilter for practices. It points the list screen at the practices endpoint and its "myRecent"
 * path, supplies practice strings and icons, and offers a zip-code filter as its only default
 * filter. It has no fields, so parcelling writes and reads nothing and all instances behave alike.
 * Clicking an item posts a PracticeClickEvent on the bus, and server responses are parsed into
 * Practice objects and widened to PrmFilterable.
 */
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
import com.zalbeno.prm.go.bus.clickevents.PracticeClickEvent;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.Practice;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

public class PrmPracticeFilter implements PrmFilter, Parcelable {

    //<editor-fold desc="Lifecycle Stuff">
    public static PrmPracticeFilter newInstance() {
        // The constructors are private, so instances come only from newInstance or from CREATOR.
        return new PrmPracticeFilter();
    }

    private PrmPracticeFilter() {
    }
    //</editor-fold>

    @Override
    public String getUrl(Map<String, String> queryParams, Context context) {
        // Adds the query parameters to the practices endpoint, and build(context) produces the
        // final URL string.
        return ZalbenoUrlProvider.build().practices()
                .addParams(queryParams)
                .build(context);
    }

    @Override
    public String getRecentsUrl(Context context) {
        // Same practices endpoint with the "myRecent" path added and no query parameters.
        return ZalbenoUrlProvider.build().practices()
                .path("myRecent")
                .build(context);
    }

    @Override
    public int getSearchResourceId() {
        return R.string.practice_search_hint;
    }

    @Override
    public int getMainTitleResourceId() {
        return R.string.drawer_practices;
    }

    @Override
    public int getFilterTitleResourceId() {
        return R.string.filter_list_title_practice;
    }

    @Override
    public void onFilterableItemClicked(PrmFilterable filterable) {
        // The cast requires the list to hold Practice items, as serializeJson produces; any other
        // PrmFilterable throws ClassCastException.
        BusProvider.post(new PracticeClickEvent((Practice) filterable));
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
    public Observable<ArrayList<FilterProvider>> fetchFilterProviders(@NonNull final Context context) {
        // Returns null, which matches hasRemoteFilterProviders returning false.
        return null;
    }

    @Override
    public void sendAnalyticsListScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "practices_search");
    }

    @Override
    public void sendAnalyticsFilterScreenView(@NonNull Context context) {
        AnalyticsHelper.sendScreenView(context, "practices_filter");
    }

    @Override
    public void sendAnalyticsFilterOptionsScreenView(@NonNull Context context, @NonNull String filterSuffix) {
        // The suffix is appended to the base name, e.g. "zip" gives the screen name
        // "practices_filter_zip".
        AnalyticsHelper.sendScreenView(context, "practices_filter_" + filterSuffix);
    }

    @Override
    public void sendAnalyticsListSearchedEvent(@NonNull Context context) {
        // The event is sent with an empty label.
        AnalyticsHelper.sendEventForOrg(context, "practices_searched", "");
    }

    @Override
    public void sendAnalyticsListFilterAddedEvent(@NonNull Context context) {
        AnalyticsHelper.sendEventForOrg(context, "practices_filter_applied", "");
    }

    @Override
    public ArrayList<FilterProvider> getDefaultFilterProviders() {
        // A new list holding only the zip-code filter is built on each call.
        return FilterUtils.buildDefaultPracticeFilterTypes();
    }

    @Override
    public int getType() {
        // Marks this list as a practice list for callers that branch on the type.
        return Types.PRACTICE;
    }

    @Override
    public ArrayList<PrmFilterable> serializeJson(String serverResponse) {
        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(serverResponse);
        // Copying into a new list widens Practice to PrmFilterable, because an ArrayList of
        // Practice is not an ArrayList of PrmFilterable; a null parse result is passed on as null.
        return practices == null ? null : new ArrayList<>(practices);
    }

    @Override
    public int getEmptyViewIconResource() {
        return R.drawable.ic_empty_practice;
    }

    @Override
    public int getEmptyViewStartTextResource() {
        return R.string.practice_empty_start;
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

    private PrmPracticeFilter(Parcel in) {
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances; createFromParcel uses the empty
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PrmPracticeFilter> CREATOR = new Parcelable.Creator<PrmPracticeFilter>() {
        @Override
        public PrmPracticeFilter createFromParcel(Parcel source) {
            return new PrmPracticeFilter(source);
        }

        @Override
        public PrmPracticeFilter[] newArray(int size) {
            return new PrmPracticeFilter[size];
        }
    };

}
