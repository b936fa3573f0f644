/*
 * Callbacks for reaching a route segment and for location changes, plus a query whether navigation
 * is active.
 */
package com.welrira.ui.navigator;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.location.TrackedLocation;

public interface NavigationListener
{
    void onSegmentReached(RouteDefinition current);
    void onLocationChanged(TrackedLocation location);
    boolean isNavigating();
}
