/*
 * Contract for one searchable list type used by a shared list and filter screen. It builds search
 * and recents URLs, supplies string and drawable ids for titles, hints and the empty state, and
 * provides default or remotely fetched filter providers. It also turns a server response into
 * filterable items, sends analytics and handles item clicks.
 */
package com.zalbeno.prm.go.filter;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;

public interface PrmFilter extends Parcelable {

    String getUrl(Map<String, String> queryParams, Context context);

    String getRecentsUrl(Context context);

    int getSearchResourceId();

    int getMainTitleResourceId();

    int getFilterTitleResourceId();

    int getEmptyViewIconResource();

    int getEmptyViewStartTextResource();

    @StringRes
    int getRecentsListTitleResId();

    void onFilterableItemClicked(PrmFilterable filterable);

    boolean hasRemoteFilterProviders();

    boolean reloadListOnResume();

    /**
     * May return null.
     */
    @Nullable
    Observable<ArrayList<FilterProvider>> fetchFilterProviders(@NonNull final Context context);

    ArrayList<FilterProvider> getDefaultFilterProviders();

    void sendAnalyticsListScreenView(@NonNull Context context);

    void sendAnalyticsFilterScreenView(@NonNull Context context);

    void sendAnalyticsFilterOptionsScreenView(@NonNull Context context, @NonNull String filterSuffix);

    void sendAnalyticsListSearchedEvent(@NonNull Context context);

    void sendAnalyticsListFilterAddedEvent(@NonNull Context context);

    int getType();

    /**
     * The practice and provider filters return null when parsing yields null, so callers must
     * handle a null list.
     */
    ArrayList<PrmFilterable> serializeJson(String serverResponse);

    /**
     * Codes returned by getType: the provider filter returns PROVIDER and the practice filter
     * returns PRACTICE.
     */
    class Types {
        public static final int PROVIDER = 1984;
        public static final int PRACTICE = 1989;
        public static final int TERRITORY = 1990;
    }

}
