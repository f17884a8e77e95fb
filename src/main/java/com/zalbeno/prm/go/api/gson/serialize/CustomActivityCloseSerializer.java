/*
 * Interprets the reply to closing a custom activity: an exact 200 status is success by itself,
 * while any other status falls back to parsing the body as a CustomActivityCloseApiResponse.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.koushikdutta.ion.Response;

public class CustomActivityCloseSerializer extends BaseApiSerializer<CustomActivityCloseApiResponse> {
    /**
     * Only 200 short-circuits; a 201 or 204, for example, takes the else branch and, with an empty
     * body, returns null. A null response or missing headers also lands there and yields null,
     * since the body helper then returns an empty string.
     */
    @Override
    public CustomActivityCloseApiResponse serialize(@Nullable Response<String> apiResponse) {

        // A 200 response counts as success without parsing the body.

        if (apiResponse != null
                && apiResponse.getHeaders() != null
                && apiResponse.getHeaders().code() == 200) {
            return new CustomActivityCloseApiResponse();

        } else {
            String json = getResultFromResponse(apiResponse);
            CustomActivityCloseApiResponse response = null;
            if (json != null && json.length() != 0) {
                response = ApiSerializationProvider.serializeObject(json, CustomActivityCloseApiResponse.class);
            }

            return response;
        }
    }

    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivityCloseApiResponse.class;
    }
}
