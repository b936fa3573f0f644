/*
 * Immutable holder for one route label's data, exposed through the HazeRouteData getters. The
 * caller's arrays are kept as given, and three values are pulled out of the RouteSection at
 * construction, so later changes to those arrays or objects show through the getters.
 */
package com.welrira.opengl;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteSplitMerge;
import com.welrira.opengl.api.HazeRouteData;
import com.welrira.services.navigation.RouteMetrics;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.navigation.RouteView;

public final class HazeData implements HazeRouteData {

    private final String name;
    private final int[] primaryIndexes;
    private final int[] secondaryIndexes;
    private final RouteSplitMerge[] segments;
    private final RouteMetrics routePlan;
    private final RouteToken routeInfo;
    private final RouteView navigationState;
    private final boolean snapped;
    private final Double distance;

    /**
     * Takes secondaryIndexes before primaryIndexes, so swapping these two arguments swaps what
     * getLegIds and getIndexes return. section and section.geometry are dereferenced here, so
     * neither may be null.
     */
    public HazeData(
            final RouteSection section,
            final String name,
            final int[] secondaryIndexes,
            final int[] primaryIndexes,
            final RouteSplitMerge[] segments,
            final Double distance,
            final boolean snapped) {
        this.name = name;
        this.primaryIndexes = primaryIndexes;
        this.secondaryIndexes = secondaryIndexes;
        this.segments = segments;
        // routePlan is the geometry's provider and navigationState is the geometry itself.
        // getStartPoint and getDistanceInfo therefore both come from section.geometry, while
        // getRequest comes from section.routeInfo.
        this.routePlan = section.geometry.provider;
        this.routeInfo = section.routeInfo;
        this.navigationState = section.geometry;
        this.snapped = snapped;
        this.distance = distance;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int[] getLegIds() {
        return secondaryIndexes;
    }

    @Override
    public final int[] getIndexes() {
        return primaryIndexes;
    }

    @Override
    public final RouteSplitMerge[] getManeuvers() {
        return segments;
    }

    @Override
    public final RouteMetrics getStartPoint() {
        return routePlan;
    }

    @Override
    public final RouteToken getRequest() {
        return routeInfo;
    }

    @Override
    public final RouteView getDistanceInfo() {
        return navigationState;
    }

    @Override
    public final Double getDuration() {
        return distance;
    }

    @Override
    public final boolean isValid() {
        return snapped;
    }

}
