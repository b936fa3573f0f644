/*
 * Groups a main route with a list of routes and exposes map bounds, either overall or for a given
 * location.
 */
package com.welrira.services.navigation.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.services.navigation.RouteDefinition;

import java.util.List;

public interface RouteCompound {

    public RouteDefinition getMainRoute();

    public List<RouteDefinition> getRoutes();

    public Bounds getMap();

    public Bounds getMapFor(GeoLocation on);
}
