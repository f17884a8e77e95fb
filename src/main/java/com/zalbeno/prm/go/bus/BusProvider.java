package com.zalbeno.prm.go.bus;

import de.greenrobot.event.EventBus;

/**
 * Static access to the app's event bus, the default EventBus, so events posted here and on
 * EventBus.getDefault() reach the same subscribers.
 */
public final class BusProvider {

    private BusProvider() {
    }

    /**
     * Registering an object that is already registered does nothing.
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
