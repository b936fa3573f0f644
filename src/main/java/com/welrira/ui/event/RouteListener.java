/*
 * Two routing callbacks: one delivers a tracked location, a route definition and its actions, and
 * the other signals that the route was cleared.
 */
package com.welrira.ui.event;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.TrackedLocation;

import java.util.Collection;

public interface RouteListener {
    void onRouteResult(TrackedLocation trackedAxis,
                       RouteDefinition routeDefinition, Collection<RouteAction> actions);

    void onRouteCleared();
}
