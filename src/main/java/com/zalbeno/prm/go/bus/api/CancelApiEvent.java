/*
 * A cancel event tagged with the calling tag, so only the matching caller's work reacts.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;

public class CancelApiEvent extends BaseCallingTagEvent {

    public CancelApiEvent(String callingTag) {
        super(callingTag);
    }
}
