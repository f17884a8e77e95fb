/*
 * Base contract that the views in this package extend: a progress toggle, display of a nullable
 * error message, and a Context.
 */
package com.zalbeno.prm.go.views;

import android.content.Context;
import android.support.annotation.Nullable;

public interface PrmView {
    void showProgressIndicator(boolean shouldShow);
    void displayError(@Nullable String message);
    Context getContext();
}
