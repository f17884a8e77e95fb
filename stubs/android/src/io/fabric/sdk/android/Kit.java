/*
 * Plain stand-in for Fabric's Kit (crash reporting; Fabric is not served by any registry here):
 * a library that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
