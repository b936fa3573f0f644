/*
 * Answers distance, nearest-point and crossing questions for segments, boxes and polygons by
 * mapping latitude and longitude into a flat plane. plane and location convert in both directions
 * at one reference latitude, and the private helpers do the flat geometry: projection, crossing,
 * insideConvex and segmentMeetsPolygon. Each public method picks a reference latitude, usually the
 * first point's or the middle of the bounds. It converts every input at that same latitude, then
 * runs the helpers. The injected VectorMath, clamp Interpolator and DistanceCalculator carry the
 * vector arithmetic, the clamping and the distances.
 */
package com.welrira.opengl;

import android.graphics.PointF;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.BoundingBox;
import com.welrira.geo.Degrees;
import com.welrira.geo.GeoPoints;
import com.welrira.opengl.api.DistanceCalculator;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.opengl.api.Interpolator;
import com.welrira.opengl.api.VectorMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Geometry of routes against points, boxes and polygons. Work is done in a plane of kilometres
 * around the objects tested; distances are returned in kilometres by the distance calculator.
 * Bounds follow the layout of GeoPoints: latitudes from getMinY to getMinX, longitudes from getMaxY
 * to getMaxX. Pairs of points are segments, except where a box is asked for, where they are its
 * opposite corners.
 */
public final class GeometricalCalculationsUtils implements GeometryOps {

    /**
     * The point of a segment of a path nearest to a location, with its distance.
     */
    public static final class SegmentProjection {
        /**
         * Index of the segment in the path, as set by whoever builds the projection.
         */
        public final int segmentIndex;
        public final double distance;
        public final FixedPointLocation point;

        public SegmentProjection(int segmentIndex, double distance, FixedPointLocation point) {
            this.segmentIndex = segmentIndex;
            this.distance = distance;
            this.point = point;
        }
    }

    private final VectorMath vectors;
    private final Interpolator clamp;
    private final DistanceCalculator distances;

    public GeometricalCalculationsUtils(VectorMath vectors, Interpolator clamp, DistanceCalculator distances) {
        this.vectors = vectors;
        this.clamp = clamp;
        this.distances = distances;
    }

    /**
     * {minLat, maxLat, minLon, maxLon} of the bounds.
     */
    private static double[] box(Bounds b) {
        // Index 0 and 1 are the latitude range, 2 and 3 the longitude range; boxDistance,
        // boxesOverlap and corners all rely on this layout.
        return new double[] { b.getMinY(), b.getMinX(), b.getMaxY(), b.getMaxX() };
    }

    /**
     * The box spanned by two points as opposite corners.
     */
    private static double[] box(GeoLocation a, GeoLocation b) {
        return new double[] { Math.min(a.getLatitude(), b.getLatitude()), Math.max(a.getLatitude(), b.getLatitude()),
                Math.min(a.getLongitude(), b.getLongitude()), Math.max(a.getLongitude(), b.getLongitude()) };
    }

    private static boolean boxesOverlap(double[] a, double[] b) {
        // The ranges are closed, so boxes that only touch count as overlapping. For example,
        // latitudes 0 to 1 and 1 to 2 overlap at 1.
        return a[0] <= b[1] && b[0] <= a[1] && a[2] <= b[3] && b[2] <= a[3];
    }

    /**
     * Distance from the point to the nearest point of the box, 0 inside it.
     */
    private double boxDistance(GeoLocation point, double[] box) {
        // Each coordinate is brought into its range of the box. For example, latitude 10 against a
        // box from 0 to 5 gives 5. A point inside keeps both coordinates, so the distance is 0.
        double lat = clamp.interpolate(point.getLatitude(), box[0], box[1]);
        double lon = clamp.interpolate(point.getLongitude(), box[2], box[3]);
        return distances.distance(point.getLatitude(), point.getLongitude(), lat, lon);
    }

    /**
     * The plane position in kilometres of the point, with longitudes scaled at the reference
     * latitude.
     */
    private static double[] plane(double latitude, double longitude, double referenceLatitude) {
        // Index 0 is x from longitude, index 1 is y from latitude. The same reference latitude
        // must be used for every point compared and for converting back in location.
        return new double[] { longitude * Degrees.longitudeDegreeLength(referenceLatitude),
                latitude * Degrees.latitudeDegreeLength() };
    }

    private static double[] plane(GeoLocation point, double referenceLatitude) {
        return plane(point.getLatitude(), point.getLongitude(), referenceLatitude);
    }

    private static GeoLocation location(double[] plane, double referenceLatitude) {
        // Inverts plane at the same reference latitude, giving the position back in degrees.
        return new FixedPointLocation(plane[1] / Degrees.latitudeDegreeLength(),
                plane[0] / Degrees.longitudeDegreeLength(referenceLatitude));
    }

    private double[] difference(double[] a, double[] b) {
        // Computes a minus b as a plus b scaled by -1; each call allocates new arrays, so the
        // inputs are never changed.
        return vectors.add(a, vectors.scale(b, -1, new double[2]), new double[2]);
    }

    /**
     * Fraction along the segment a-b of the point nearest to p, between 0 and 1.
     */
    private double projection(double[] p, double[] a, double[] b) {
        double[] ab = difference(b, a);
        double length = vectors.norm(ab);
        // A segment with both ends equal gives 0, so nearest returns its first point.
        if (length == 0) {
            return 0;
        }
        return clamp.interpolate(vectors.dot(difference(p, a), ab) / length, 0, 1);
    }

    private static double cross(double[] o, double[] a, double[] b) {
        // The z of (a - o) cross (b - o) in the plane, positive when b lies to the left of the
        // direction from o to a, and 0 when the three points are on one line.
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    /**
     * Fraction along a0-a1 where it crosses b0-b1, or NaN when they do not cross.
     */
    private static double crossing(double[] a0, double[] a1, double[] b0, double[] b1) {
        double[] r = { a1[0] - a0[0], a1[1] - a0[1] };
        double[] s = { b1[0] - b0[0], b1[1] - b0[1] };
        double denominator = r[0] * s[1] - r[1] * s[0];
        // Parallel or collinear segments give NaN, even when collinear segments overlap.
        if (denominator == 0) {
            return Double.NaN;
        }
        double qx = b0[0] - a0[0];
        double qy = b0[1] - a0[1];
        // t is the fraction along a0-a1 and u the fraction along b0-b1. For example, a0 (0,0), a1
        // (2,0), b0 (1,-1) and b1 (1,1) give a denominator of 4 and t = u = 0.5, so the method
        // returns 0.5.
        double t = (qx * s[1] - qy * s[0]) / denominator;
        double u = (qx * r[1] - qy * r[0]) / denominator;
        // The bounds are inclusive, so segments meeting only at an endpoint count as crossing.
        return t >= 0 && t <= 1 && u >= 0 && u <= 1 ? t : Double.NaN;
    }

    /**
     * Whether the segment meets the convex polygon given by its corners in order.
     */
    private static boolean segmentMeetsPolygon(double[] a, double[] b, List<double[]> polygon) {
        // A segment wholly inside the polygon crosses no edge, so the endpoint test must come
        // first.
        if (insideConvex(a, polygon) || insideConvex(b, polygon)) {
            return true;
        }
        for (int i = 0, n = polygon.size(); i < n; i++) {
            // The modulo closes the polygon by pairing the last corner with the first.
            if (!Double.isNaN(crossing(a, b, polygon.get(i), polygon.get((i + 1) % n)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean insideConvex(double[] p, List<double[]> polygon) {
        // Works for either winding: the first nonzero side fixes the sign, and every later nonzero
        // side must match it.
        int sign = 0;
        for (int i = 0, n = polygon.size(); i < n; i++) {
            double side = cross(polygon.get(i), polygon.get((i + 1) % n), p);
            // A point on an edge gives 0 and is skipped, so boundary points count as inside. For
            // example, in the square (0,0), (1,0), (1,1), (0,1), the point (1,0.5) is inside.
            if (side != 0) {
                int s = side > 0 ? 1 : -1;
                if (sign == 0) {
                    sign = s;
                } else if (s != sign) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<double[]> corners(double[] box, double referenceLatitude) {
        // Corners go min-lat/min-lon, min-lat/max-lon, max-lat/max-lon, max-lat/min-lon. That is
        // one way around the box, as insideConvex and the edge loop in segmentMeetsPolygon need.
        return Arrays.asList(plane(box[0], box[2], referenceLatitude), plane(box[0], box[3], referenceLatitude),
                plane(box[1], box[3], referenceLatitude), plane(box[1], box[2], referenceLatitude));
    }

    private static List<double[]> corners(BoundingBox box, double referenceLatitude) {
        // The four corners are taken in order around the area, not diagonally, so consecutive
        // pairs are its edges.
        return Arrays.asList(plane(box.topLeft, referenceLatitude), plane(box.topRight, referenceLatitude),
                plane(box.bottomRight, referenceLatitude), plane(box.bottomLeft, referenceLatitude));
    }

    private static boolean segmentMeetsBox(double[] a, double[] b, double[] box, double referenceLatitude) {
        return segmentMeetsPolygon(a, b, corners(box, referenceLatitude));
    }

    /**
     * The least distance from the point to the bounds.
     */
    @Override
    public final double distanceTo(GeoLocation point, Bounds bounds) {
        return boxDistance(point, box(bounds));
    }

    /**
     * The greatest distance from the point to a corner of the bounds: a path crossing the bounds
     * has a point at most this far away.
     */
    @Override
    public final double distanceFrom(GeoLocation point, Bounds bounds) {
        // Pairs the two latitudes at indices 0 and 1 with the two longitudes at indices 2 and 3,
        // giving the four corners.
        double[] b = box(bounds);
        double result = 0;
        for (int i = 0; i < 2; i++) {
            for (int k = 2; k < 4; k++) {
                result = Math.max(result, distances.distance(point.getLatitude(), point.getLongitude(), b[i], b[k]));
            }
        }
        return result;
    }

    /**
     * The point of the segment nearest to the given point.
     */
    @Override
    public final GeoLocation nearest(GeoLocation point, MutablePair<GeoLocation> segment) {
        // The point's own latitude is the reference, so the plane is most accurate around the
        // point being projected.
        double reference = point.getLatitude();
        double[] p = plane(point, reference);
        double[] a = plane(segment.first, reference);
        double[] b = plane(segment.second, reference);
        double t = projection(p, a, b);
        // Moves from a toward b by the fraction t, then converts back at the same reference
        // latitude.
        return location(vectors.add(a, vectors.scale(difference(b, a), t, new double[2]), new double[2]), reference);
    }

    /**
     * The point where the two segments cross, or null when they do not.
     */
    @Override
    public final GeoLocation nearestPair(MutablePair<GeoLocation> first, MutablePair<GeoLocation> second) {
        if (first == null || second == null) {
            return null;
        }
        // The first segment's start latitude is the reference for all four ends, so both segments
        // share one plane.
        double reference = first.first.getLatitude();
        double[] a0 = plane(first.first, reference);
        double[] a1 = plane(first.second, reference);
        double t = crossing(a0, a1, plane(second.first, reference), plane(second.second, reference));
        if (Double.isNaN(t)) {
            return null;
        }
        // The crossing is placed along the first segment, using the fraction crossing returned for
        // it.
        return location(vectors.add(a0, vectors.scale(difference(a1, a0), t, new double[2]), new double[2]), reference);
    }

    /**
     * The points where the circle of the given radius around the centre crosses the segment
     * b0-b1, in order from b0.
     */
    @Override
    public final List<PointF> intersect(PointF center, float radius, PointF b0, PointF b1) {
        List<PointF> result = new ArrayList<PointF>(2);
        double dx = b1.x - b0.x;
        double dy = b1.y - b0.y;
        double fx = b0.x - center.x;
        double fy = b0.y - center.y;
        // Solves |b0 + t(b1 - b0) - center|² = radius² as a t² + b t + c = 0. A segment of zero
        // length gives a = 0 and no points.
        double a = dx * dx + dy * dy;
        if (a == 0) {
            return result;
        }
        double b = 2 * (fx * dx + fy * dy);
        // The radius is widened to double before squaring, so the float is not squared in float
        // precision.
        double c = fx * fx + fy * fy - (double) radius * radius;
        double discriminant = b * b - 4 * a * c;
        if (discriminant < 0) {
            return result;
        }
        double root = Math.sqrt(discriminant);
        // The smaller root comes first, which gives the order from b0. For example, centre (0,0),
        // radius 1, b0 (-2,0) and b1 (2,0) give t of 0.25 and 0.75, so (-1,0) and then (1,0).
        double[] ts = { (-b - root) / (2 * a), (-b + root) / (2 * a) };
        for (int i = 0; i < ts.length; i++) {
            double t = ts[i];
            // When the segment touches the circle, the root is 0 and both t are equal, so only the
            // first is added and the point is not repeated.
            if (t >= 0 && t <= 1 && (i == 0 || root > 0)) {
                result.add(new PointF((float) (b0.x + t * dx), (float) (b0.y + t * dy)));
            }
        }
        return result;
    }

    @Override
    public final boolean contains(Bounds bounds, GeoLocation point) {
        return GeoPoints.contains(bounds, point);
    }

    @Override
    public final boolean isNear(Bounds bounds, GeoLocation target, double tolerance) {
        // distanceTo returns kilometres, so the tolerance here is in kilometres too.
        return distanceTo(target, bounds) <= tolerance;
    }

    @Override
    public final boolean overlaps(Bounds bounds, Bounds other) {
        return boxesOverlap(box(bounds), box(other));
    }

    /**
     * Whether the bounds meet the four-cornered area of the box.
     */
    @Override
    public final boolean intersects(Bounds bounds, BoundingBox area) {
        double[] b = box(bounds);
        // The middle latitude of the bounds is the reference for both shapes, so they are compared
        // in one plane.
        double reference = (b[0] + b[1]) / 2;
        List<double[]> box = corners(b, reference);
        List<double[]> polygon = corners(area, reference);
        for (int i = 0; i < 4; i++) {
            // Any edge of the bounds with an end inside the area, or crossing one of its edges,
            // means they meet. This also covers bounds lying wholly inside the area.
            if (segmentMeetsPolygon(box.get(i), box.get((i + 1) % 4), polygon)) {
                return true;
            }
        }
        // The only case left is the area wholly inside the bounds, with no edges crossing. Then
        // any one corner of the area lies inside them.
        return insideConvex(polygon.get(0), box);
    }

    /**
     * Whether the point lies within the tolerance of the box the two points span. This holds for
     * every point near the segment between them, so it never leaves out a near segment. The
     * tolerance is in metres, as the snapper gives its 300 m.
     */
    @Override
    public final boolean isNearList(MutablePair<GeoLocation> points, GeoLocation point, double tolerance) {
        // boxDistance is in kilometres, so it is scaled to metres before the comparison. For
        // example, 0.25 km becomes 250, which is within 300.
        return 1000 * boxDistance(point, box(points.first, points.second)) <= tolerance;
    }

    /**
     * Whether the segment meets the bounds; a missing segment meets everything.
     */
    @Override
    public final boolean listContains(MutablePair<GeoLocation> points, Bounds bounds) {
        if (points == null) {
            return true;
        }
        double[] b = box(bounds);
        // The cheap box test rejects most segments before any plane conversion.
        if (!boxesOverlap(box(points.first, points.second), b)) {
            return false;
        }
        // The middle latitude of the bounds is the reference for both the segment and the box
        // corners.
        double reference = (b[0] + b[1]) / 2;
        return segmentMeetsBox(plane(points.first, reference), plane(points.second, reference), b, reference);
    }

    /**
     * Whether the segment meets the four-cornered area of the box.
     */
    @Override
    public final boolean listIntersects(MutablePair<GeoLocation> points, BoundingBox boundingBox) {
        // The segment's first point latitude is the reference for the segment and the area corners
        // alike.
        double reference = points.first.getLatitude();
        return segmentMeetsPolygon(plane(points.first, reference), plane(points.second, reference),
                corners(boundingBox, reference));
    }

    /**
     * Whether the segment meets the convex polygon.
     */
    @Override
    public final boolean listOverlaps(MutablePair<GeoLocation> points, ConvexPolygon<GeoLocation> polygon) {
        double reference = points.first.getLatitude();
        // The polygon's vertices must be in order around it for insideConvex and the edge loop to
        // work.
        List<double[]> corners = new ArrayList<double[]>(polygon.vertices.size());
        for (GeoLocation vertex : polygon.vertices) {
            corners.add(plane(vertex, reference));
        }
        return segmentMeetsPolygon(plane(points.first, reference), plane(points.second, reference), corners);
    }
}
