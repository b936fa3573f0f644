/*
 * Prepares one warning's section route for snapping. The constructor stores the points, each
 * point's approximate distance from the first one, and their bounding box. locate projects a
 * tracked location onto every segment and keeps the nearest projection. It turns that projection
 * into the fraction of the path passed, plus a distance that adds the one carried in the entry
 * snapshot.
 */
package com.welrira.services.navigation;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.PointPair.GeodeticBounds;
import com.welrira.net.protocol.objects.SectionControlAttributes;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.opengl.GeometricalCalculationsUtils;
import com.welrira.opengl.api.GeometryOps;
import com.welrira.ui.location.SnappedSection;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public final class RoutePath {
    private final Bounds track;

    /**
     * Entry i is the summed segment distance from the first point to point i. It starts at 0 and
     * ends at the whole length; for example, gaps of 1 and 2 give [0, 1, 3].
     */
    public final List<Double> cumulativeDistances = new ArrayList();

    private final List<GeoLocation> points = new ArrayList();
    public final Warning route;
    private final Long routeId;

    private final GeometryOps renderer;
    private final boolean along;

    public RoutePath(Warning warning, boolean along, GeometryOps renderer) {
        this.renderer = renderer;
        final SectionControlAttributes scAttributes = warning.scAttributes;
        final PackedLandmarks routePoints = scAttributes.routePoints;

        final GeodeticBounds track = new GeodeticBounds();

        double lengthSum = 0d;
        GeoLocation lastPoint = null;

        for (int i = 0; i < routePoints.landmarks.length; ++i) {
            final GeoLocation point = routePoints.landmarks[i];
            if (lastPoint != null) {
                lengthSum += FPSphericalProjection.distanceApproximated(lastPoint, point);
            }
            points.add(point);
            cumulativeDistances.add(Double.valueOf(lengthSum));
            track.extend(point);
            lastPoint = point;
        }

        this.route = warning;
        this.track = track.build();
        this.routeId = scAttributes.lastGateId;
        this.along = along;
    }

    public final SnappedSection locate(TrackedLocation ttl, SectionEntrySnapshot esd) {
        SnappedSection ret = null;
        // The bounding box test comes first, so locations outside it skip the per-segment scan and
        // get null.
        if (renderer.contains(this.track, ttl.sample.snapped)) {
            GeometricalCalculationsUtils.SegmentProjection res = null;
            final List<GeoLocation> points = this.points;

            final GeoLocation pt = ttl.sample.snapped;
            final double lat = pt.getLatitude(), lon = pt.getLongitude();

            double dist = Double.POSITIVE_INFINITY;

            GeoLocation currPoint, prevPoint = null;

            double[] tmp = new double[2];
            int segNo = 0;

            FixedPointLocation intersection = null;

            // find the segment nearest to the location and the projected point on it
            for (int j = 0; j < points.size(); ++j) {
                currPoint = points.get(j);
                if (prevPoint != null) {
                    // tmp receives the projected point as longitude then latitude, which is why
                    // the distance call reads tmp[1] before tmp[0].
                    GeoUtils.projectPointOnSegment(tmp, lon, lat, prevPoint.getLongitude(),
                            prevPoint.getLatitude(), currPoint.getLongitude(), currPoint.getLatitude());
                    final double testDist = FPSphericalProjection.distanceApproximated(lat, lon, tmp[1], tmp[0]);
                    if (testDist < dist) {
                        dist = testDist;
                        // Segment j - 1 runs from point j - 1 to point j.
                        segNo = j - 1;
                        intersection = new FixedPointLocation(tmp[1], tmp[0]);
                    }

                    dist = Math.min(dist, testDist);
                }
                prevPoint = currPoint;
            }

            // Only a nearest distance below 0.05 counts as on the path. With fewer than two
            // points, dist stays infinite and the result is null.
            if (dist < 0.05) res = new GeometricalCalculationsUtils.SegmentProjection(segNo, dist, intersection);

            if (res != null) {
                final double distToSegmentStart = cumulativeDistances.get(res.segmentIndex);
                // The passed distance is the cumulative distance at the segment's start, plus the
                // distance from that start point to the projection.
                final float dstPassed = (float) (distToSegmentStart + FPSphericalProjection.distanceApproximated(points.get(res.segmentIndex), res.point));

                // The fraction divides by the last cumulative entry, which is the total length.
                // The third value adds the snapshot's own passed distance.
                ret = new SnappedSection((float) (dstPassed / cumulativeDistances.get(cumulativeDistances.size() - 1)), esd.timestamp, dstPassed + esd.dstPassed, route, this.routeId, along);
            }
        }
        return ret;
    }
}
