/*
 * Bus event carrying the provider tapped in a list; PrmProviderFilter posts it on item clicks.
 */
package com.zalbeno.prm.go.bus.clickevents;

import com.zalbeno.prm.go.model.Provider;

public class ProviderClickEvent {

    private Provider provider;

    public ProviderClickEvent(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }

}
