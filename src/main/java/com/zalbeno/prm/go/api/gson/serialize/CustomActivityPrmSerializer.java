/*
 * Turns the reply to a single custom activity request into a CustomActivityApiResponse, parsing
 * the body when there is one and otherwise judging success by the status code.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityApiResponse;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.koushikdutta.ion.Response;

public class CustomActivityPrmSerializer extends BaseApiSerializer<CustomActivityApiResponse> {

    @Override
    public CustomActivityApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        // An empty body with a 200 or 201 response code counts as success
        if (json != null && json.length() != 0) {
            // If a non-empty body fails to parse into an activity, null is returned; the status
            // code is only checked when the body is empty.
            IPrmCustomActivity data = ApiSerializationProvider.performCustomSerializationOfCustomActivity(json);
            if (data != null) {
                data.setFieldType();
                return new CustomActivityApiResponse(data);
            }
        } else {
            // This is -1 without headers, so a null response gives null; an empty 204 reply also
            // gives null, since only 200 and 201 count.
            int responseCode = getResponseCodeFromResponse(apiResponse);
            if (responseCode == 201 || responseCode == 200)
                return new CustomActivityApiResponse();
        }

        return null;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivityApiResponse.class;
    }
}
