/*
 * Pairs a list of provider locations, stored as passed with no copy, with the inherited error
 * code, message and next link.
 */
package com.zalbeno.prm.go.api.gson;

import com.zalbeno.prm.go.model.ProviderLocation;

import java.util.ArrayList;

public class ProviderLocationApiResponse extends BaseApiResponse {
    private ArrayList<ProviderLocation> providerLocations;

    public ProviderLocationApiResponse(ArrayList<ProviderLocation> providerLocations) {
        this.providerLocations = providerLocations;
    }

    public ArrayList<ProviderLocation> getProviderLocations() {
        return providerLocations;
    }
}
