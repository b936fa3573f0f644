package com.welrira.services.navigation.routes;

import com.welrira.datamodel.maps.Bounds;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to detect whether route alternatives were updated. It compares the route info of each route.
 */
public final class RouteDiff {

    public List<RouteDefinition> routes;
    public RouteCompoundImpl compound;

    /**
     * True when there is no stored list, the sizes differ, or some new route's routeInfo has no
     * equal among the stored routes. Only containment from new to old is checked, so duplicates
     * can hide a difference: stored [A,B] against new [A,A] reports no change. A null alternatives
     * throws once a stored list exists.
     */
    public boolean isDifferent(List<RouteDefinition> alternatives) {
        if (this.routes == null) {
            return true;
        }

        if (alternatives.size() != this.routes.size()) {
            return true;
        }

        // okay, compare one by one

        for (RouteDefinition nroute: alternatives) {
            boolean found = false;
            final RouteToken newRouteToken = nroute.routeInfo;
            for (RouteDefinition oroute : this.routes) {
                if (oroute.routeInfo.equals(newRouteToken)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return true;
            }
        }

        return false;
    }

    /**
     * Converts routes to map list
     * @param routes routes
     * @return maps
     */
    public static List<Bounds> toMaps(List<RouteDefinition> routes) {
        List<Bounds> maps = new ArrayList<Bounds>();
        for (RouteDefinition route : routes) {
            // Expects routeSummary on every route to be non-null; a null list or summary throws.
            maps.add(route.routeSummary.bounds);
        }
        return maps;
    }
}
