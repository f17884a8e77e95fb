/*
 * An alerts reload event tagged with the calling tag that isCaller checks.
 */
package com.zalbeno.prm.go.bus;

public class ReloadAlertsEvent extends BaseCallingTagEvent {

    public ReloadAlertsEvent(String callingTag) {
        super(callingTag);
    }
}
