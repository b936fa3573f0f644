/*
 * Geometry queries over GeoLocation points, Bounds, BoundingBox, point pairs held in MutablePair
 * and ConvexPolygon. Two methods return a double for a point against Bounds. Two return a
 * GeoLocation picked using point pairs. One returns a list of PointF from plane points and a
 * float. The remaining eight return booleans pairing these shapes against each other, two of them
 * with a double tolerance.
 */
package com.welrira.opengl.api;

import android.graphics.PointF;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.BoundingBox;
import com.welrira.opengl.ConvexPolygon;
import com.welrira.opengl.MutablePair;

import java.util.List;

public interface GeometryOps {
    double distanceTo(GeoLocation point, Bounds bounds);
    GeoLocation nearest(GeoLocation point, MutablePair<GeoLocation> points);
    GeoLocation nearestPair(MutablePair<GeoLocation> points, MutablePair<GeoLocation> points1);
    List<PointF> intersect(PointF a0, float a1, PointF b0, PointF b1);
    boolean contains(Bounds bounds, GeoLocation point);
    boolean isNear(Bounds bounds, GeoLocation target, double tolerance);
    boolean overlaps(Bounds bounds, Bounds bounds1);
    boolean intersects(Bounds bounds, BoundingBox box);
    boolean isNearList(MutablePair<GeoLocation> points, GeoLocation point1, double tolerance);
    boolean listContains(MutablePair<GeoLocation> points, Bounds bounds);
    boolean listIntersects(MutablePair<GeoLocation> points, BoundingBox boundingBox);
    boolean listOverlaps(MutablePair<GeoLocation> points, ConvexPolygon<GeoLocation> box);
    double distanceFrom(GeoLocation point, Bounds bounds);
}
