/*
 * Supplies a zip-code filter that keeps at most one selected value and sends it under the
 * "zipCode" key. fetchListFromService does nothing and buildRemoteFilterUrl returns an empty
 * string, so no request or search URL comes from this provider. Selection, query building and
 * parceling come from BaseFilterProvider, and instances come only from newInstance or CREATOR.
 */
package com.zalbeno.prm.go.filter.filterprovider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.R;

public class ZipCodeFilterProvider extends BaseFilterProvider implements Parcelable {
    /**
     * With a limit of 1, the base replaces the current zip whenever a different one is added: [A]
     * plus B gives [B].
     */
    private static final int ZIP_CODE_LIMIT = 1;

    public static ZipCodeFilterProvider newInstance() {
        // Does not call saveAllValues. The field keeps Java's default of false, so parcels hold no
        // full value list.
        return new ZipCodeFilterProvider();
    }

    @Override
    public String getKey() {
        return "zipCode";
    }

    @Override
    public String getAddButtonText(Context context) {
        return context.getResources().getString(R.string.filter_add_zip);
    }

    @Override
    public int getSelectedValueLimit() {
        return ZIP_CODE_LIMIT;
    }

    @Override
    public int getQueryHintStringResId() {
        return R.string.filter_search_hint_zip;
    }

    @Override
    public int getAddFilterTitleResId() {
        return R.string.filter_title_select_zip;
    }

    @Override
    public String getFilterListTitle(Context context) {
        return context.getString(R.string.filter_title_zip);
    }

    @Override
    public boolean shouldShowAddButton() {
        return true;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // No Service to call
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        // Returns an empty string rather than null.
        return "";
    }

    @Override
    public String getAnalyticsSuffix() {
        return "zip";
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


    private ZipCodeFilterProvider() {}

    private ZipCodeFilterProvider(Parcel in) {
        detachFromParcel(in);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild parcelled zip-code providers.
     */
    public static final Parcelable.Creator<ZipCodeFilterProvider> CREATOR = new Parcelable.Creator<ZipCodeFilterProvider>() {
        @Override
        public ZipCodeFilterProvider createFromParcel(Parcel source) {
            return new ZipCodeFilterProvider(source);
        }

        @Override
        public ZipCodeFilterProvider[] newArray(int size) {
            return new ZipCodeFilterProvider[size];
        }
    };
}
