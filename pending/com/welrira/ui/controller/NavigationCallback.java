package com.welrira.ui.controller;

import com.welrira.services.navigation.RouteAlternatives;

/**
 * Stores the alternatives in the route manager before showing them, so the display reads state
 * that is already current.
 */
final class NavigationCallback implements Runnable {
    private final AlternativesListener listener;
    private final RouteAlternatives alternatives;

    NavigationCallback(AlternativesListener listener, RouteAlternatives alternatives) {
        this.listener = listener;
        this.alternatives = alternatives;
    }

    @Override
    public final void run() {
        AlternativesListener alternativesListener = this.listener;
        RouteAlternatives routeAlternatives = this.alternatives;
        alternativesListener.controller.routeManager.setAlternatives(routeAlternatives);
        alternativesListener.controller.showRouteAlternatives(routeAlternatives);
    }
}
