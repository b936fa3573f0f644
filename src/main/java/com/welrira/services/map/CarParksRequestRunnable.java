/*
 * Defers a car-park lookup to later execution: when run, it calls the manager's
 * NearbyCarParksRequester with the captured route and listener and a true flag, so the request
 * happens on whichever thread runs it.
 */
package com.welrira.services.map;

import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.navigation.RouteDefinition;

public final class CarParksRequestRunnable
implements Runnable {
    final NearbyCarParksRequester.CarParksListener listener;
    final MapManager manager;
    final RouteDefinition route;

    public CarParksRequestRunnable(MapManager mapManager, RouteDefinition routeDefinition, NearbyCarParksRequester.CarParksListener carParksListener) {
        this.manager = mapManager;
        this.route = routeDefinition;
        this.listener = carParksListener;
    }

    @Override
    public final void run() {
        this.manager.coreService.request(this.route, this.listener, true);
    }
}
