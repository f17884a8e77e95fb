package com.zalbeno.prm.go.host;

import com.zalbeno.prm.go.bus.BusProvider;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records every event posted on the app's bus, from any thread, until stopped (as a rule, when the test ends). */
public final class Events extends ExternalResource {

    private final List<Object> events = new CopyOnWriteArrayList<>();

    public Events() {
        BusProvider.register(this);
    }

    /** EventBus hands every event to a subscriber of Object. */
    public void onEvent(Object event) {
        events.add(event);
    }

    public <T> List<T> of(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                list.add(type.cast(event));
            }
        }
        return list;
    }

    public void stop() {
        BusProvider.unregister(this);
    }

    @Override
    protected void after() {
        stop();
    }
}
