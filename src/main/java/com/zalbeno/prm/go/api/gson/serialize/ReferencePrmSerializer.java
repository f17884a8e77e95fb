/*
 * Builds a ReferenceDataApiResponse from the list of IPrmReference items that
 * ApiSerializationProvider parses out of the response body.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.ReferenceDataApiResponse;
import com.zalbeno.prm.go.model.IPrmReference;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class ReferencePrmSerializer extends BaseApiSerializer<ReferenceDataApiResponse> {

    /**
     * Gives null when there is no response or the body is empty; any non-empty body, whatever the
     * status code, produces a response wrapping the provider's list as returned.
     */
    @Override
    public ReferenceDataApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            // Use a custom serialization method to get reference data
            ArrayList<IPrmReference> menuItems = ApiSerializationProvider.serializePrmReference(json);
            return new ReferenceDataApiResponse(menuItems);
        }

        return null;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return ReferenceDataApiResponse.class;
    }
}
