/*
 * Packages a map controller and a set of route alternatives so they can be run later. run first
 * stores the set in the controller's navigation, then asks the controller to show the alternatives
 * list the set carries.
 */
package com.welrira.ui.controller;

import com.welrira.services.navigation.RouteAlternatives;

final class NavigationCallback implements Runnable {
    private final AbstractMapController listener;
    private final RouteAlternatives alternatives;

    NavigationCallback(AbstractMapController listener, RouteAlternatives alternatives) {
        this.listener = listener;
        this.alternatives = alternatives;
    }

    @Override
    public final void run() {
        AbstractMapController controller = this.listener;
        RouteAlternatives routeAlternatives = this.alternatives;
        controller.navigation.setAlternatives(routeAlternatives);
        controller.showAlternatives(routeAlternatives.alternatives);
    }
}
