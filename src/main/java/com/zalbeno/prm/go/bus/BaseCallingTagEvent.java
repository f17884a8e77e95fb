/*
 * A base for bus events that carry the sender's calling tag; isCaller compares tags null-safely,
 * so subscribers can ignore events raised for other callers.
 */
package com.zalbeno.prm.go.bus;

import android.text.TextUtils;

public abstract class BaseCallingTagEvent {
    protected String callingTag;

    protected BaseCallingTagEvent(String callingTag) {
        this.callingTag = callingTag;
    }

    public String getCallingTag() {
        return callingTag;
    }

    public boolean isCaller(String tag) {
        return TextUtils.equals(tag, callingTag);
    }
}
