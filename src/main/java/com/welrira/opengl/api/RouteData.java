/*
 * Read-only route description: Bounds, start and end RouteEndpoint, a FixedPointLocation path, and
 * an int count and offset.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.opengl.RouteEndpoint;

import java.util.List;

public interface RouteData {
    Bounds getBounds();
    RouteEndpoint getStart();
    RouteEndpoint getEnd();
    List<FixedPointLocation> getPath();
    int getCount();
    int getOffset();
}
