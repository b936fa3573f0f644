/*
 * Pairs an Android Location with an enforced flag; the accessors return bearing and accuracy
 * boxed, never null.
 */
package com.welrira.services.location;

import android.location.Location;

public final class LocationSnapshot {

    final boolean enforced;
    final Location location;

    public LocationSnapshot(Location location, boolean enforced) {
        this.location = location;
        this.enforced = enforced;
    }

    public final Float getBearing() {
        return location.getBearing();
    }

    public final Float getAccuracy() {
        return location.getAccuracy();
    }
}
