/*
 * Wraps the provider score that ApiSerializationProvider parses from the body in a
 * ProviderScoreApiResponse.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.ProviderScoreApiResponse;
import com.koushikdutta.ion.Response;

public class ProviderScoreSerializer extends BaseApiSerializer<ProviderScoreApiResponse> {

    /**
     * Null for a missing response or an empty body; otherwise the parsed value is wrapped without
     * a null check and the status code is ignored.
     */
    @Override
    public ProviderScoreApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            return new ProviderScoreApiResponse(ApiSerializationProvider.serializeProviderScore(json));
        }
        return null;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return ProviderScoreApiResponse.class;
    }

}
