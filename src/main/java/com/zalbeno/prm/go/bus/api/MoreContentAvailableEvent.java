/*
 * A bus event carrying the URL for the next page of content; the constructor takes nextUrl before
 * callingTag.
 */
package com.zalbeno.prm.go.bus.api;

import com.zalbeno.prm.go.bus.BaseCallingTagEvent;

public class MoreContentAvailableEvent extends BaseCallingTagEvent {
    private String nextUrl;

    public MoreContentAvailableEvent(String nextUrl, String callingTag) {
        super(callingTag);
        this.nextUrl = nextUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
