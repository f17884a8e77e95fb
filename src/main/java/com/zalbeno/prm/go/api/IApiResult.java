/*
 * Declares one callback that receives an ApiFailureEvent.
 */
package com.zalbeno.prm.go.api;

import com.zalbeno.prm.go.bus.ApiFailureEvent;

public interface IApiResult {
    void onEventMainThread(ApiFailureEvent event);
}
