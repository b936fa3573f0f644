/*
 * Route planner contract: requestRoute asks for a route, start begins its work, and the inherited
 * LocationUpdateListener callbacks feed it positions.
 */
package com.welrira.services.location;

import com.welrira.net.protocol.objects.RouteRequest;

/**
 * The route planner: it plans the routes asked for and, as a location listener, follows the
 * driver's position.
 */
public interface RouteService extends LocationUpdateListener {

    void requestRoute(RouteRequest request);

    void start();
}
