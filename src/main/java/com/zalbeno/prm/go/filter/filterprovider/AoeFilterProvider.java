/*
 * Supplies the area-of-expertise filter. It provides the "aoeIds" query key, the UI strings, a
 * search URL and AoeFetchService for loading values. Selection, query building, parceling and JSON
 * parsing come unchanged from BaseFilterProvider, whose default parser reads areas of expertise.
 * Both constructors are private, so instances come from newInstance or from CREATOR when Android
 * rebuilds one from a Parcel.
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
import com.zalbeno.prm.go.api.service.AoeFetchService;
import com.zalbeno.prm.go.api.service.ServiceBuilder;

public class AoeFilterProvider extends BaseFilterProvider implements Parcelable {

    /**
     * Sets saveAllValues to false, so attachToParcel writes the next URL, the selection and the
     * flag, but not the full list of values.
     */
    public static AoeFilterProvider newInstance() {
        AoeFilterProvider aoeFilterProvider = new AoeFilterProvider();
        aoeFilterProvider.saveAllValues(false);
        return aoeFilterProvider;
    }

    @Override
    public String getKey() {
        return "aoeIds";
    }

    @Override
    public String getAddButtonText(Context context) {
        return context.getResources().getString(R.string.filter_add_aoe);
    }

    @Override
    public int getSelectedValueLimit() {
        // NO_LIMIT is -1, and the base caps a selection only when the limit is above zero, so any
        // number of areas can be chosen.
        return FilterProvider.NO_LIMIT;
    }

    @Override
    public int getQueryHintStringResId() {
        return R.string.filter_search_hint_aoe;
    }

    @Override
    public int getAddFilterTitleResId() {
        return R.string.filter_title_select_aoe;
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.filter_title_aoe);
    }

    @Override
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // The apiGroup is passed to the request as its calling tag.
        ServiceBuilder serviceBuilder = new AoeFetchService.Builder().callingTag(apiGroup);

        // A null or empty url is not passed to the builder; only a non-empty one is set before
        // start.
        if (!TextUtils.isEmpty(url)) {
            serviceBuilder.url(url);
        }

        serviceBuilder.start(context);
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        return ZalbenoUrlProvider.build().areasOfExpertise().query(query).build(context);
    }

    @Override
    public String getAnalyticsSuffix() {
        return "areas_of_expertise";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing is done entirely by the base; the Parcel constructor below must read through
        // detachFromParcel so both sides use the same field order.
        attachToParcel(dest, flags);
    }



    private AoeFilterProvider() {}

    private AoeFilterProvider(Parcel in) {
        // Reads nextUrl, the selection, the flag and then the optional full list, in the order
        // attachToParcel wrote them.
        detachFromParcel(in);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled instances and arrays
     * of them.
     */
    public static final Parcelable.Creator<AoeFilterProvider> CREATOR = new Parcelable.Creator<AoeFilterProvider>() {
        @Override
        public AoeFilterProvider createFromParcel(Parcel source) {
            return new AoeFilterProvider(source);
        }

        @Override
        public AoeFilterProvider[] newArray(int size) {
            return new AoeFilterProvider[size];
        }
    };
}
