package com.zalbeno.prm.go.api.gson.serialize;

import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.gson.BaseApiResponse;
import com.koushikdutta.ion.Response;

/**
 * This is responsible for creating API responses from JSON.
 *
 * Each serializer implementation is responsible for declaring a BaseApiResponse implementation which will contain
 * all the correct response data
 */
public interface IPrmApiSerializer<T extends BaseApiResponse> {

    /**
     * @param apiResponse - the entire api response, not just the raw JSON. This allows the serializer
     *                    to perform more advanced logic as needed based on relevant internal http variables
     *                    (such as the response code)
     * @return the response object which encapsulates the request downloaded from the API.
     */
    public T serialize(@Nullable Response<String> apiResponse);

    /**
     * The BaseApiResponse class this serializer reports producing, available without calling
     * serialize.
     */
    public Class<? extends BaseApiResponse> getSerializedClass();
}
