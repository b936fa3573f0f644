/*
 * Triggers at most one reroute-timer check after each reset. Once reset has run, the first update
 * closes the gate if the location's accuracy, read into speedKmh, is unknown or below 100. After
 * that, while a route is being navigated, an update that drops below 100 (or becomes unknown)
 * after a value above 100 calls checkRerouteTimer and closes the gate. Before reset is first
 * called, the boolean fields default to false, so the gate stays closed.
 */
package com.welrira.ui.location;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.services.map.MapManager;

public class SpeedGate {
    private static final String TAG = SpeedGate.class.getSimpleName();

    private boolean firstUpdate;
    private boolean speedGateOpen;
    private Float previousSpeed;
    private int updateCount;
    private final MapManager mapManager;

    public SpeedGate(MapManager mapManager) {
        this.mapManager = mapManager;
    }

    public final synchronized void reset() {
        previousSpeed = null;
        speedGateOpen = true;
        firstUpdate = true;
        updateCount = 0;
    }

    public final synchronized void update(LocationInfo rawLocation) {
        if (mapManager == null) {
            return;
        }

        final Float speedKmh = rawLocation.getAccuracy();
        // Weak means the value is unknown or below 100.
        final boolean weak = speedKmh == null || speedKmh < 100.0f;

        if (firstUpdate) {
            firstUpdate = false;
            if (weak) {
                speedGateOpen = false;
            }
        }

        RouteRequest request = mapManager.getCurrentRoute();
        // previousSpeed is null on the first update after reset, so the earliest trigger is the
        // second update.
        if (speedGateOpen && previousSpeed != null && request != null) {
            final boolean navigating = request.userLocationIndex != null;

            if (previousSpeed > 100.0f && weak && navigating) {
                mapManager.checkRerouteTimer();
                speedGateOpen = false;
            }
        }
        // The value is stored on every update, even while the gate is closed.
        previousSpeed = speedKmh;
    }

}
