/*
 * Pairs one custom activity, set only through the constructor, with the inherited error code,
 * message and next link; the no-argument constructor leaves the activity null.
 */
package com.zalbeno.prm.go.api.gson;

import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;

public class CustomActivityApiResponse extends BaseApiResponse {
    private IPrmCustomActivity activity;

    public CustomActivityApiResponse(IPrmCustomActivity activity) {
        this.activity = activity;
    }

    public CustomActivityApiResponse() {

    }

    public IPrmCustomActivity getActivity() {
        return activity;
    }
}
