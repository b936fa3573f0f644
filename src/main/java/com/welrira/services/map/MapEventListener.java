/*
 * Callbacks for map progress, a computed route, a waypoint state and completion.
 */
package com.welrira.services.map;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.navigator.HandlingWaypointState;

public abstract interface MapEventListener {
    public void onProgress(int progress);
    public void onRoute(final RouteDefinition route);
    public void onWaypoint(final HandlingWaypointState state);
    public void onDone();
}
