package com.welrira.opengl.api;

import android.graphics.PointF;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.BoundingBox;
import com.welrira.opengl.ConvexPolygon;
import com.welrira.opengl.Pair2;

import java.util.List;

/**
 * Geometry tests over locations, bounds, point pairs, boxes and polygons.
 */
public interface GeometryOps {
    double distanceTo(GeoLocation point, Bounds bounds);
    GeoLocation nearest(GeoLocation point, Pair2<GeoLocation> points);
    GeoLocation nearestPair(Pair2<GeoLocation> points, Pair2<GeoLocation> points1);
    /**
     * Intersects a shape given by a centre and a float with the segment from b0 to b1, returning
     * the points found.
     */
    List<PointF> intersect(PointF a0, float a1, PointF b0, PointF b1);
    boolean contains(Bounds bounds, GeoLocation point);
    /**
     * Tests whether the target lies within the tolerance of the bounds.
     */
    boolean isNear(Bounds bounds, GeoLocation target, double tolerance);
    boolean overlaps(Bounds bounds, Bounds bounds1);
    boolean intersects(Bounds bounds, BoundingBox box);
    /**
     * Tests whether the point lies within the tolerance of the point pair.
     */
    boolean isNearList(Pair2<GeoLocation> points, GeoLocation point1, double tolerance);
    boolean listContains(Pair2<GeoLocation> points, Bounds bounds);
    boolean listIntersects(Pair2<GeoLocation> points, BoundingBox boundingBox);
    /**
     * Tests whether the point pair overlaps the convex polygon.
     */
    boolean listOverlaps(Pair2<GeoLocation> points, ConvexPolygon<GeoLocation> box);
    double distanceFrom(GeoLocation point, Bounds bounds);
}
