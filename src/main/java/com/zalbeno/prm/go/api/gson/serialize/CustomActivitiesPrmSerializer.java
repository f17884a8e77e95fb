/*
 * Builds a CustomActivitiesApiResponse holding the list of custom activities that
 * ApiSerializationProvider parses out of the response body.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivitiesApiResponse;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class CustomActivitiesPrmSerializer extends BaseApiSerializer<CustomActivitiesApiResponse> {

    /**
     * Returns null when there is no response or the body is empty; otherwise it always returns a
     * response object wrapping whatever list the provider produced, without a null check. The
     * status code is not consulted.
     */
    @Override
    public CustomActivitiesApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {

            // Custom activities are parsed by ApiSerializationProvider rather than plain gson
            ArrayList<IPrmCustomActivity> data = ApiSerializationProvider.serializeCustomActivities(json);
            return new CustomActivitiesApiResponse(data);
        }
        return null;
    }

    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivitiesApiResponse.class;
    }
}
