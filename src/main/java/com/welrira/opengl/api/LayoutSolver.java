/*
 * Element list listener and Refreshable that computes a GeoLocation for one HazeEntry and maps an
 * entry to an int index. Its groups argument has the same map type that
 * ClusterListener.groupByCategory returns, and it also takes RouteBounds and a RouteBuilder.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.utils.IntPair;

import java.util.HashMap;
import java.util.List;

public interface LayoutSolver extends ElementListListener, Refreshable {
    GeoLocation solve(HashMap<IntPair, List<RouteToken>> layers, HazeEntry source, RouteBounds bounds, RouteBuilder builder);
    int getIndex(HazeEntry source);
}
