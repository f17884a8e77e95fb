/*
 * Builds a ProviderLocationApiResponse from the list of ProviderLocation objects that
 * ApiSerializationProvider parses out of the response body.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.ProviderLocationApiResponse;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class ProviderLocationPrmSerializer extends BaseApiSerializer<ProviderLocationApiResponse> {

    /**
     * Returns null only when there is no response or the body is empty; any non-empty body yields
     * a response object wrapping the provider's list unchecked, and the status code plays no part.
     */
    @Override
    public ProviderLocationApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            // Use a custom serialization method to get location data
            ArrayList<ProviderLocation> locations = ApiSerializationProvider.serializeProviderLocations(json);
            return new ProviderLocationApiResponse(locations);
        }

        return null;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return ProviderLocationApiResponse.class;
    }
}
