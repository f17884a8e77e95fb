/*
 * Signals that creating an activity failed, and can carry a string resource id for the message to
 * show.
 */
package com.zalbeno.prm.go.model.activities;

import android.support.annotation.StringRes;

public class PrmActivityCreateException extends Exception {

    @StringRes
    private int errorMessageId;

    public PrmActivityCreateException() {
        // The value -1 marks that no message resource was given.
        this.errorMessageId = -1;
    }

    public PrmActivityCreateException(@StringRes int errorMessageId) {
        super();
        this.errorMessageId = errorMessageId;
    }

    public int getErrorMessageId() {
        return errorMessageId;
    }
}
