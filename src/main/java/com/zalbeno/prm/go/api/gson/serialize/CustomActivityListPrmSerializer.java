/*
 * Parses a body holding custom activities, calls setFieldType on each of them, and wraps only the
 * first in a CustomActivityApiResponse.
 */
package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.zalbeno.prm.go.api.gson.CustomActivityApiResponse;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class CustomActivityListPrmSerializer extends BaseApiSerializer<CustomActivityApiResponse> {
    @Override
    public CustomActivityApiResponse serialize(@Nullable Response<String> apiResponse) {

        String json = getResultFromResponse(apiResponse);
        if (json != null && json.length() != 0) {
            // The provider may return null, which is checked before iterating; a null list and an
            // empty list both end in null being returned.
            ArrayList<IPrmCustomActivity> data = ApiSerializationProvider.performCustomSerializationOfCustomActivities(json);
            if(data != null) {
                for(IPrmCustomActivity item : data) {
                    // Runs on every parsed item, not only on the one that is returned.
                    item.setFieldType();
                }
                // CustomActivityApiResponse holds a single activity, so only the first one is returned
                if(data.size() > 0) {
                    return new CustomActivityApiResponse(data.get(0));
                }
            }
        }

        return null;
    }
    @Override
    public Class<? extends BaseApiResponse> getSerializedClass() {
        return CustomActivityApiResponse.class;
    }
}
