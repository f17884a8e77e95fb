/*
 * Pairs an Android Location with a fromUpdates flag; the constructor sets both fields, which stay
 * public and mutable.
 */
package com.ixlato.lib.component.otto;

import android.location.Location;

public class LocationAvailableEvent {
    public Location location;
    public boolean fromUpdates;

    public LocationAvailableEvent(Location location, boolean fromUpdates) {
        this.location = location;
        this.fromUpdates = fromUpdates;
    }
}
