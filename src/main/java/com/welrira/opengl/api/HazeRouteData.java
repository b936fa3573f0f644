/*
 * Getters over one route's data: name, id and index arrays, maneuvers, metrics, request, distance
 * view, duration and a validity flag; nothing here changes a route.
 */
package com.welrira.opengl.api;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteSplitMerge;
import com.welrira.services.navigation.RouteMetrics;
import com.welrira.services.navigation.RouteView;

/**
 * Route summary: name, ids, indexes, maneuvers, metrics and request.
 */
public interface HazeRouteData {
    String getName();
    int[] getLegIds();
    int[] getIndexes();
    RouteSplitMerge[] getManeuvers();
    RouteMetrics getStartPoint();
    RouteToken getRequest();
    RouteView getDistanceInfo();
    /**
     * Boxed Double, so the duration may be null.
     */
    Double getDuration();
    boolean isValid();
}
