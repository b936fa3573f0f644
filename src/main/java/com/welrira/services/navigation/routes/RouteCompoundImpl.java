/*
 * Immutable holder that pairs a main route with its alternatives list and hands every bounds
 * lookup to a SegmentIndex. getMap and getMapFor differ only in what they pass to findSegment:
 * getMap passes null and getMapFor passes the caller's location.
 */
package com.welrira.services.navigation.routes;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.SegmentIndex;
import com.welrira.services.navigation.api.RouteCompound;

import java.util.List;

public final class RouteCompoundImpl implements RouteCompound {

    private final RouteDefinition mainRoute;
    private final List<RouteDefinition> alternatives;
    private final SegmentIndex mapProvider;

    /**
     * mainRoute must be non-null because its routeInfo is read here. alternatives may be null and
     * is stored as given, so getRoutes can then return null.
     */
    public RouteCompoundImpl(RouteDefinition mainRoute, List<RouteDefinition> alternatives, SegmentIndex mapProvider) {
        new StringBuilder("creating a new route compound, mainRoute:").append(mainRoute.routeInfo).append(", lives: ")
                .append(alternatives != null ? Integer.valueOf(alternatives.size()) : null);
        this.mainRoute = mainRoute;
        this.alternatives = alternatives;
        this.mapProvider = mapProvider;
    }

    @Override
    public RouteDefinition getMainRoute() {
        return this.mainRoute;
    }

    @Override
    public List<RouteDefinition> getRoutes() {
        return this.alternatives;
    }

    @Override
    public Bounds getMap() {
        return mapProvider.findSegment(null);
    }

    @Override
    public Bounds getMapFor(GeoLocation on) {
        return mapProvider.findSegment(on);
    }
}
