/*
 * Listener for route updates: each new route arrives with its update type, and a separate call
 * marks the end.
 */
package com.welrira.ui.routeupdates;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.utils.RouteUpdateType;

public interface RouteUpdateListener {

    void onRouteUpdate(final RouteDefinition route, RouteUpdateType updateType);
    void onRouteUpdateFinished();
}
