/*
 * Parses the response body into a PrmEmail with ApiSerializationProvider.serializePrmEmail;
 * PrmEmail is itself the response type here.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.koushikdutta.ion.Response;

public class PrmEmailSerializer extends BaseApiSerializer<PrmEmail> {

    /**
     * Returns null for a missing response or an empty body; the status code is not checked.
     */
    @Override
    public PrmEmail serialize(@Nullable Response<String> apiResponse) {
        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            return ApiSerializationProvider.serializePrmEmail(json);
        }
        return null;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return PrmEmail.class;
    }

}
