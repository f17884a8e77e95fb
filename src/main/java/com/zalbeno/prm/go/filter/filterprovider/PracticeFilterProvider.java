/*
 * Supplies the practice filter on top of BaseFilterProvider. It provides the "practiceIds" query
 * key, the practice UI strings, a practices search URL, PracticeFetchService for loading values
 * and its own parsing of search JSON into Practice items. Selection, query building and parceling
 * come from the base class. Both constructors are private, so instances come from newInstance or
 * from CREATOR when a Parcel is read back.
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
import com.zalbeno.prm.go.api.service.PracticeFetchService;
import com.zalbeno.prm.go.api.service.ServiceBuilder;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.model.Practice;

import java.util.ArrayList;

public class PracticeFilterProvider extends BaseFilterProvider implements Parcelable {

    public static PracticeFilterProvider newInstance() {
        PracticeFilterProvider practiceFilterProvider = new PracticeFilterProvider();
        // Turns off saving of all values, so a parcel of this provider holds only the next URL,
        // the selection and the flag.
        practiceFilterProvider.saveAllValues(false);
        return practiceFilterProvider;
    }

    @Override
    public String getKey() {
        return "practiceIds";
    }

    @Override
    public String getAddButtonText(Context context) {
        return context.getResources().getString(R.string.filter_add_practice);
    }

    @Override
    public int getSelectedValueLimit() {
        // No cap, because the base evicts items only for limits above zero.
        return FilterProvider.NO_LIMIT;
    }

    @Override
    public int getQueryHintStringResId() {
        return R.string.filter_search_hint_practice;
    }

    @Override
    public int getAddFilterTitleResId() {
        return R.string.filter_title_select_practice;
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.filter_title_practice);
    }

    @Override
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // The request is tagged with apiGroup.
        ServiceBuilder serviceBuilder = new PracticeFetchService.Builder().callingTag(apiGroup);

        // Only a non-empty url is set on the builder; a null or empty one is not passed.
        if (!TextUtils.isEmpty(url)) {
            serviceBuilder.url(url);
        }

        serviceBuilder.start(context);
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        // The search URL is built by ZalbenoUrlProvider on the practices path, with the user's
        // query text added.
        return ZalbenoUrlProvider.build().practices().query(query).build(context);
    }

    @Override
    public ArrayList<FilterItem> serializeSearchJson(@NonNull String json) {
        // Replaces the base's default parsing, which reads areas of expertise, with practice
        // parsing. A null result stays null; otherwise the Practice list is copied into a
        // FilterItem list.
        ArrayList<Practice> filterItemList = ApiSerializationProvider.serializePractices(json);
        return filterItemList != null ? new ArrayList<FilterItem>(filterItemList) : null;
    }

    @Override
    public String getAnalyticsSuffix() {
        return "practices";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to attachToParcel. The Parcel constructor reads the fields back through
        // detachFromParcel in the same order.
        attachToParcel(dest, flags);
    }



    private PracticeFilterProvider() {}

    private PracticeFilterProvider(Parcel in) {
        detachFromParcel(in);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled instances.
     */
    public static final Parcelable.Creator<PracticeFilterProvider> CREATOR = new Parcelable.Creator<PracticeFilterProvider>() {
        @Override
        public PracticeFilterProvider createFromParcel(Parcel source) {
            return new PracticeFilterProvider(source);
        }

        @Override
        public PracticeFilterProvider[] newArray(int size) {
            return new PracticeFilterProvider[size];
        }
    };
}
