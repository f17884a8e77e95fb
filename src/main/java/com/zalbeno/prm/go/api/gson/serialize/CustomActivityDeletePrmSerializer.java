/*
 * Parses the body of a custom activity delete reply into a CustomActivityDeleteApiResponse through
 * ApiSerializationProvider.serializeObject.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityDeleteApiResponse;
import com.koushikdutta.ion.Response;

public class CustomActivityDeletePrmSerializer extends BaseApiSerializer<CustomActivityDeleteApiResponse> {

    /**
     * The status code is ignored; the result is whatever the body parses to, and a null response
     * or empty body gives null even on a 200.
     */
    @Override
    public CustomActivityDeleteApiResponse serialize(@Nullable Response<String> apiResponse) {

        CustomActivityDeleteApiResponse response = null;
        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            response = ApiSerializationProvider.serializeObject(json, CustomActivityDeleteApiResponse.class);
        }

        return response;
    }

    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivityDeleteApiResponse.class;
    }
}
