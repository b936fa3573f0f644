/*
 * Combines a map data source and a view-mode provider with location and waypoint input, position
 * checks, the current layer and route, active and paused state, overlays, navigation state and
 * route data. It defines no behaviour itself; implementations supply it.
 */
package com.welrira.services.map;

import com.welrira.datamodel.maps.TraversalSet;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.MapDataSource;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.api.RouteCompound;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.navigator.HandlingWaypointState;

public interface MapView
extends MapDataSource, MapViewModeProvider {

    void onLocation(TrackedLocation location);
    void onWaypointState(HandlingWaypointState waypointState);

    boolean checkPosition(double accuracy, LocationInfo linear);

    TraversalSet getCurrentLayer();
    RouteDefinition getRoute();

    boolean isActive();
    boolean isPaused();

    Iterable<RouteAction> getOverlays();
    void refresh();

    RouteAlternatives getNavigationState();
    RouteCompound getRouteData();
    RouteOverlay getOverlay();

}
