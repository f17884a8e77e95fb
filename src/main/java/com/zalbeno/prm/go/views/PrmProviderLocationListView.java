/*
 * Provider location list callbacks: the retrieved locations, which may be null, and a separate
 * signal that adding a provider succeeded.
 */
package com.zalbeno.prm.go.views;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.model.ProviderLocation;

import java.util.ArrayList;

public interface PrmProviderLocationListView extends PrmView {

    void onProviderLocationsRetrieved(@Nullable ArrayList<ProviderLocation> locations);

    void onAddProviderSucceeded();


}
