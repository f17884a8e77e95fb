/*
 * A bus event for fetched provider locations that holds either a list or a single location; the
 * unused field stays null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.ProviderLocation;

import java.util.ArrayList;

public class ProviderLocationsFetchEvent extends BaseCallingTagEvent {
    private ArrayList<ProviderLocation> providerLocations;
    private ProviderLocation providerLocation;

    public ProviderLocationsFetchEvent(String callingTag, ArrayList<ProviderLocation> providerLocations) {
        super(callingTag);
        this.providerLocations = providerLocations;
    }

    public ProviderLocationsFetchEvent(String callingTag, ProviderLocation providerLocation) {
        super(callingTag);
        this.providerLocation = providerLocation;
    }

    /**
     * getProviders and getProvider return ProviderLocation values, not Provider objects.
     */
    public ArrayList<ProviderLocation> getProviders() {
        return providerLocations;
    }

    public ProviderLocation getProvider() {
        return providerLocation;
    }
}
