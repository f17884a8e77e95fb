/*
 * Adds an exposed integer status to the base fields; Gson leaves it at 0 when the JSON lacks it.
 */
package com.zalbeno.prm.go.api.gson;

import com.google.gson.annotations.Expose;

public class CustomActivityDeleteApiResponse extends BaseApiResponse {
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }
}
