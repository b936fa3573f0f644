/*
 * Region with four GeoLocation corners and a MutablePair of points for each corner. It can copy
 * itself, test whether it contains a point, and test whether it is visible for a Camera.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.Camera;
import com.welrira.opengl.MutablePair;

public interface RouteBounds {
    RouteBounds copy();

    boolean contains(GeoLocation point);
    boolean isVisible(Camera camera);

    GeoLocation getNorthWest();

    GeoLocation getNorthEast();

    GeoLocation getSouthEast();

    GeoLocation getSouthWest();

    MutablePair<GeoLocation> getNorthWestPoints();

    MutablePair<GeoLocation> getNorthEastPoints();

    MutablePair<GeoLocation> getSouthEastPoints();

    MutablePair<GeoLocation> getSouthWestPoints();
}
