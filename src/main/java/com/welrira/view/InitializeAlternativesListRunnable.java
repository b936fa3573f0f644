/*
 * When run, binds the overlay's buttons to the given route types and then reapplies the overlay's
 * current route token; both steps are skipped while the overlay reports that it is not loaded.
 */
package com.welrira.view;

import com.welrira.net.protocol.objects.RouteTypes;

/**
 * Deferred task that rebinds the buttons and reapplies the current route, but only once the
 * overlay has both summaries and route types.
 */
public final class InitializeAlternativesListRunnable implements Runnable {

    final RouteTypes routeTypes;

    final AlternativesOverlay overlay;

    public InitializeAlternativesListRunnable(AlternativesOverlay alternativesOverlay, RouteTypes routeTypes) {
        this.overlay = alternativesOverlay;
        this.routeTypes = routeTypes;
    }

    @Override
    public final void run() {
        if (!overlay.isNotLoaded()) {
            overlay.bindButtons(routeTypes);
            overlay.setRoute(overlay.routeToken);
        }
    }
}
