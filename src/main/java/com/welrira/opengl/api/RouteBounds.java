package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.Camera;
import com.welrira.opengl.Pair2;

/**
 * Four route corners, each also given as a point pair.
 */
public interface RouteBounds {
    /**
     * Returns a copy of these bounds.
     */
    RouteBounds copy();

    boolean contains(GeoLocation point);
    boolean isVisible(Camera camera);

    GeoLocation getNorthWest();

    GeoLocation getNorthEast();

    GeoLocation getSouthEast();

    GeoLocation getSouthWest();

    Pair2<GeoLocation> getNorthWestPoints();

    Pair2<GeoLocation> getNorthEastPoints();

    Pair2<GeoLocation> getSouthEastPoints();

    Pair2<GeoLocation> getSouthWestPoints();
}
