/*
 * Supplies the specialty filter on top of BaseFilterProvider. It provides the "specialtyIds" query
 * key, the specialty UI strings, a specialties search URL, SpecialtyFetchService for loading
 * values and parsing of search JSON into Specialty items. Unlike the other fetching providers,
 * each fetch also sends a page size. Selection, query building and parceling come from the base
 * class, and instances come only from newInstance or CREATOR.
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
import com.zalbeno.prm.go.api.service.SpecialtyFetchService;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.model.Specialty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpecialtyFilterProvider extends BaseFilterProvider implements Parcelable {

    public static SpecialtyFilterProvider newInstance() {
        SpecialtyFilterProvider specialtyFilterProvider = new SpecialtyFilterProvider();
        // Turns off saving of all values, so parcels carry only the next URL, the selection and
        // the flag.
        specialtyFilterProvider.saveAllValues(false);
        return specialtyFilterProvider;
    }

    @Override
    public String getKey() {
        return "specialtyIds";
    }

    @Override
    public String getAddButtonText(Context context) {
        return context.getResources().getString(R.string.filter_add_specialty);
    }

    @Override
    public int getSelectedValueLimit() {
        // No cap, because the base evicts items only for limits above zero.
        return FilterProvider.NO_LIMIT;
    }

    @Override
    public int getQueryHintStringResId() {
        return R.string.filter_search_hint_specialty;
    }

    @Override
    public int getAddFilterTitleResId() {
        return R.string.filter_title_select_specialties;
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.filter_title_specialty);
    }

    @Override
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // Each fetch asks for 30 specialties per page through the pageSize query parameter.
        Map<String,String> map = new HashMap<>();
        map.put("pageSize", "30");

        ServiceBuilder serviceBuilder = new SpecialtyFetchService.Builder()
                .callingTag(apiGroup)
                .queryMap(map);
        // The query map is set on every fetch; the url is set only when it is non-empty.
        if (!TextUtils.isEmpty(url)) {
            serviceBuilder.url(url);
        }
        serviceBuilder.start(context);
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        // The search URL is built by ZalbenoUrlProvider on the specialties path, with the query
        // text added.
        return ZalbenoUrlProvider.build().specialties().query(query).build(context);
    }

    @Override
    public ArrayList<FilterItem> serializeSearchJson(@NonNull String json) {
        // Parses the JSON as specialties instead of the base's area-of-expertise default. A null
        // result stays null; otherwise the list is copied into a FilterItem list.
        ArrayList<Specialty> filterItemList = ApiSerializationProvider.serializeSpecialties(json);
        return filterItemList != null ? new ArrayList<FilterItem>(filterItemList) : null;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "specialties";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing is done by the base; the Parcel constructor must read through detachFromParcel
        // so that the field order matches.
        attachToParcel(dest, flags);
    }


    private SpecialtyFilterProvider() {}

    private SpecialtyFilterProvider(Parcel in) {
        detachFromParcel(in);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled specialty providers.
     */
    public static final Parcelable.Creator<SpecialtyFilterProvider> CREATOR = new Parcelable.Creator<SpecialtyFilterProvider>() {
        @Override
        public SpecialtyFilterProvider createFromParcel(Parcel source) {
            return new SpecialtyFilterProvider(source);
        }

        @Override
        public SpecialtyFilterProvider[] newArray(int size) {
            return new SpecialtyFilterProvider[size];
        }
    };
}
