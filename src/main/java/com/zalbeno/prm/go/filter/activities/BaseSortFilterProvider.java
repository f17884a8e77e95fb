package com.zalbeno.prm.go.filter.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.filter.filterprovider.BaseFilterProvider;

/**
 *  Provides some baseline implementations for sort filter providers. Mainly this is to provide the
 *  boilerplate code for "fake" filter providers that have no hint, title or add button.
 *  Otherwise, all the methods act exactly like a FilterProvider
 *
 */
public abstract class BaseSortFilterProvider extends BaseFilterProvider {
    @Override
    public String getKey() {
        return "sort";
    }

    @Override
    public String getAddButtonText(Context context) {
        return "";
    }

    @Override
    public int getSelectedValueLimit() {
        return 0;
    }

    @Override
    public int getQueryHintStringResId() {
        // -1 means there is no string resource. Callers must not pass it to getString.
        return -1;
    }

    @Override
    public int getAddFilterTitleResId() {
        return -1;
    }

    @Override
    public boolean shouldShowAddButton() {
        return false;
    }

    @Override
    public void fetchListFromService(@NonNull Context context, @Nullable String url, @NonNull String apiGroup) {
        // intentionally empty
    }

    @Override
    public String buildRemoteFilterUrl(Context context, String query) {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BaseSortFilterProvider that = (BaseSortFilterProvider) o;

        // Equality is the exact class plus getKey(), and selected values are ignored. So two
        // providers of the same subclass with the same key are equal, and two null keys also
        // match.
        return !(getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal providers hash alike.
        return getKey() != null ? getKey().hashCode() : 0;
    }
}
