package com.welrira.services.location;

import com.welrira.net.protocol.objects.LocationInfo;

/**
 * Receives the fixes of the location engine.
 */
public interface LocationUpdateListener {

    /**
     * A new location. locationAcquired is true for a real position fix and false for a cached or
     * injected one; distance is the distance in metres from the previous location.
     */
    void onLocationUpdate(boolean locationAcquired, LocationInfo location, float distance);

    /**
     * The position fix was lost: no locations follow until the next onLocationUpdate.
     */
    default void onReset() {
    }

    /**
     * Called every few seconds while the engine runs, whether or not locations arrive, so that
     * listeners can time out their own state.
     */
    default void onTimeoutCheck() {
    }
}
