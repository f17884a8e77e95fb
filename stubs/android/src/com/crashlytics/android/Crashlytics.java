/*
 * Plain stand-in for Crashlytics (crash reporting; not served by any registry here). Once started
 * through Fabric.with, it writes the log lines and the reported exceptions, with the keys set so far,
 * to the Android log (tag "Crashlytics"); before that the calls are dropped, as nothing reports.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics sStarted;

    private final Map<String, String> mKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    @Override
    protected void onStart(Context context) {
        sStarted = this;
    }

    public static void log(String message) {
        if (sStarted != null) {
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = sStarted;
        if (crashlytics != null) {
            Log.e(TAG, "Non-fatal exception, keys " + crashlytics.mKeys, throwable);
        }
    }

    public static void setString(String key, String value) {
        Crashlytics crashlytics = sStarted;
        if (crashlytics != null) {
            crashlytics.mKeys.put(key, value);
        }
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }
}
