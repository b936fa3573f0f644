/*
 * Receives route request points from the stats model. When a point was not already handled, it
 * passes the request to the navigation service's route-change handling through the map
 * controller's core services.
 */
package com.welrira.ui.controller;

import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.model.stats.RoutePointListener;

final class StatsListener implements RoutePointListener {
    private final AbstractMapController controller;

    StatsListener(AbstractMapController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPoint(RouteRequest request, boolean handled) {
        AbstractMapController mapController = this.controller;
        Object[] args = new Object[]{handled, request};
        // Points that were already handled stop here.
        if(!handled) {
            mapController.coreServices.getNavigation().onRouteChanged(request);
        }
    }
}
