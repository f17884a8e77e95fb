/*
 * Interprets the reply to posting a provider location: any status from 200 to 209 is success with
 * an empty CustomActivityCloseApiResponse, and other statuses fall back to parsing the body into
 * that same type.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.koushikdutta.ion.Response;

public class ProviderLocationPostSerializer extends BaseApiSerializer<CustomActivityCloseApiResponse> {

    /**
     * On this call, a response code of 200 to 209 is considered a successful request
     *
     * @param apiResponse
     * @return
     */
    @Override
    public CustomActivityCloseApiResponse serialize(@Nullable Response<String> apiResponse) {

        // A successful response code needs no parsing of the body
        if (isSuccess(apiResponse)) {
            return new CustomActivityCloseApiResponse();
        }

        // Reached for statuses outside 200 to 209, such as 400 or 500, and when there is no
        // response or no headers; with an empty body the result is null.
        String json = getResultFromResponse(apiResponse);
        CustomActivityCloseApiResponse response = null;
        if (json != null && json.length() != 0) {
            response = ApiSerializationProvider.serializeObject(json, CustomActivityCloseApiResponse.class);
        }

        return response;
    }


    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivityCloseApiResponse.class;
    }


    /**
     * Takes the raw Response type, so any Ion response is accepted; both bounds are inclusive, so
     * 204 counts as success and 210 does not.
     */
    private boolean isSuccess(Response apiResponse) {
        if (apiResponse != null
                && apiResponse.getHeaders() != null) {
            int code = apiResponse.getHeaders().code();
            return code >= 200 && code <= 209;
        }

        return false;
    }
}
