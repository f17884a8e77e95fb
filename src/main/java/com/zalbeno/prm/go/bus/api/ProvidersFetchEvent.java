/*
 * A bus event for fetched providers that carries either a list or a single Provider, depending on
 * the constructor; the other getter returns null.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;
import com.zalbeno.prm.go.model.Provider;

import java.util.ArrayList;

public class ProvidersFetchEvent extends BaseCallingTagEvent {
    private ArrayList<Provider> providers;
    private Provider provider;

    public ProvidersFetchEvent(String callingTag, ArrayList<Provider> providers) {
        super(callingTag);
        this.providers = providers;
    }

    public ProvidersFetchEvent(String callingTag, Provider provider) {
        super(callingTag);
        this.provider = provider;
    }

    public ArrayList<Provider> getProviders() {
        return providers;
    }

    public Provider getProvider() {
        return provider;
    }
}
