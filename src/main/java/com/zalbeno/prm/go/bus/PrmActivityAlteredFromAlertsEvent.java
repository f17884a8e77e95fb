/*
 * Posts an event with no data either at once or 500 ms later; the Handler in postDelayed binds to
 * the calling thread's Looper, so that thread needs one.
 */
package com.zalbeno.prm.go.bus;

import android.os.Handler;

public class PrmActivityAlteredFromAlertsEvent {

    public static void post() {
        BusProvider.post(new PrmActivityAlteredFromAlertsEvent());
    }

    public static void postDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new PrmActivityAlteredFromAlertsEvent());
            }
        }, 500);
    }
}
