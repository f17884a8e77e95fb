/*
 * Presenter contract for a provider's locations within a territory. It loads them with an optional
 * pre-selected list, reports the existing ones, cancels, and attaches chosen locations to the
 * territory.
 */
package com.zalbeno.prm.go.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.views.PrmView;

import java.util.ArrayList;
import java.util.Set;

public interface IProviderLocationListPresenter<V extends PrmView> extends PrmPresenter<V> {
    void loadProviderLocations(final @NonNull Provider provider,
                               final @NonNull Territory territory,
                               final @Nullable ArrayList<ProviderLocation> selectedLocations);

    /**
     * Returns a Set, so each location appears at most once.
     */
    Set<ProviderLocation> getExistingLocations();

    void cancel();

    void attachProviderLocationsToTerritory(final @NonNull Provider provider,
                                            final @NonNull Territory territory,
                                            final @NonNull ArrayList<ProviderLocation> locations);
}
