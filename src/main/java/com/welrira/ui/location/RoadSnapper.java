/*
 * Snaps a position to the nearest road of the current map layer, weighing each road's direction
 * against the heading. snapToRoutes clears the best-match fields and builds a box 0.125 km around
 * the position. It then lets the layer's traversal call visit for each road in that box. visit
 * projects the position onto every segment in local metres, adds a heading penalty, and keeps the
 * lowest score. The shared working fields make snapToRoutes synchronized, and visit relies on it
 * running inside that call.
 */
package com.welrira.ui.location;

import com.welrira.MathUtils;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.datamodel.maps.Segmented;
import com.welrira.datamodel.maps.Traversal;
import com.welrira.datamodel.maps.TraversalSet;
import com.welrira.datamodel.maps.Visitor;
import com.welrira.datamodel.maps.compact.PointPair;
import com.welrira.geo.Degrees;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.map.MapView;
import com.welrira.ui.location.tracking.PositionSnapper;

import java.util.Date;

/**
 * Snaps raw locations to the closest road segment of the map, taking the
 * heading into account.
 */
public class RoadSnapper implements Visitor, PositionSnapper {

    private static final String TAG = RoadSnapper.class.getSimpleName();
    /**
     * The latitude degree length is scaled by 1000 to turn offsets in degrees into metres.
     */
    private static final double metersPerDegreeFactor = Degrees.latitudeDegreeLength() * 1000.0;

    private final MapView mapManager;
    /**
     * bestPoint and current hold latitude then longitude. point holds longitude then latitude.
     * segDir holds the chosen segment's direction in local metres.
     */
    private final double[] bestPoint;
    private final double[] current;
    private final double[] point;
    private final double[] segDir;

    private RoadSegment bestRoute;
    private double bestDistance;
    private double snapLatitude;
    private double snapLongitude;
    private float snapHeading;
    private double metersPerLongitudeDegree;
    /**
     * The heading in radians of the last snap made with a map layer, or NaN. It is stored into
     * samples as their heading.
     */
    private float lastHeading;

    public RoadSnapper(MapView mapManager) {
        this.mapManager = mapManager;
        this.bestPoint = new double[2];
        this.current = new double[2];
        this.point = new double[2];
        this.segDir = new double[2];
    }

    @Override
    public final TrackedLocation snapToRoute(TrackedLocation reuse, final LocationInfo rawLocation) {
        final Float course = rawLocation.course;
        final Float speedKmh = rawLocation.speedKmh();
        // The course is turned into radians. A missing course becomes NaN, which switches off the
        // heading penalty.
        float heading = course != null ? (float) Math.toRadians(course) : Float.NaN;
        float speed = speedKmh != null ? speedKmh : 0f;
        final GeoLocation position = snapToRoutes(reuse, rawLocation.location, heading);
        // lastHeading equals this call's heading only when a map layer was present. Otherwise it
        // keeps the previous call's value.
        reuse.sample = new TrackedLocation.LocationSample(rawLocation, position, speed, lastHeading);
        return reuse;
    }

    @Override
    public final TrackedLocation snapToPosition(final GeoLocation position) {
        final TrackedLocation tracked = new TrackedLocation();
        // No heading is known here, so no heading penalty applies.
        final GeoLocation actuallySnapped = snapToRoutes(tracked, position, Float.NaN);
        // Builds a synthetic GPS fix at the given position with the current time, zero speed and
        // zero heading.
        tracked.sample = new TrackedLocation.LocationSample(new LocationInfo(FixedPointLocation.fromLocation(position), null, null, null, null, null, new Date(), new Date(), LocationInfo.Provider.GPS_UNKNOWN), actuallySnapped, 0f, 0f);
        return tracked;
    }

    /**
     * Snaps the location to the closest road and stores the road and its
     * names in the given context.
     *
     * @return the snapped location, or the raw location when no road is close
     *         enough
     */
    @SuppressWarnings("boxing")
    private synchronized GeoLocation snapToRoutes(SnapContext snapContext,
            final GeoLocation location, final float heading) {

        // Reset on every call because visit compares each road against these.
        bestRoute = null;
        bestDistance = Double.POSITIVE_INFINITY;
        bestPoint[0] = Double.NaN;
        bestPoint[1] = Double.NaN;

        snapLatitude = location.getLatitude();
        snapLongitude = location.getLongitude();
        // A longitude degree shrinks with latitude, so its length is recomputed for each position.
        metersPerLongitudeDegree = Degrees.longitudeDegreeLength(snapLatitude) * 1000.0;
        snapHeading = heading;

        final TraversalSet map = mapManager.getCurrentLayer();
        GeoLocation newLocation = location;
        if (map != null) {
            Traversal traversal = map.getTraversalFourth();

            double lat = snapLatitude;
            double lon = snapLongitude;

            // sets map matching bbox to 0.125km from current location
            final double radius = 0.125;
            // For example, where a longitude degree is 70 km, 0.125 / 70 gives about 0.0018
            // degrees of half-width.
            final double radiusDeg = radius / Degrees.longitudeDegreeLength(lat);
            final double radiusDegLat = radius / Degrees.latitudeDegreeLength();

            final FixedPointLocation min = new FixedPointLocation(lat
                    - radiusDegLat, lon
                    - radiusDeg);
            final FixedPointLocation max = new FixedPointLocation(lat
                    + radiusDegLat, lon
                    + radiusDeg);
            traversal.traverseBounds(new PointPair(min, max), this);

            // Scores are squared metres plus the heading penalty, so 3600 means 60 m off with a
            // matching heading.
            final double optimizeConstraint = 3600;
            final boolean tooFar = bestDistance > optimizeConstraint;
            if (bestRoute != null && !tooFar) {
                newLocation = new FixedPointLocation(bestPoint[0], bestPoint[1]);

                StringBuffer sb = new StringBuffer();
                StringBuffer nazwa = new StringBuffer();
                String route = bestRoute.getRoadNumber();
                // A trailing slash on the road number is dropped.
                if (route.endsWith("/"))
                    route = route.substring(0, route.length() - 1);
                boolean biggerRoute = route.length() > 0;
                if (biggerRoute) {
                    // Produces a label such as "[12] Name", or either part alone when the other is
                    // empty.
                    sb.append('[').append(route).append(']');
                }
                String name = bestRoute.getStreetName();
                boolean byName = name.length() > 0;
                if (byName) {
                    if (biggerRoute)
                        sb.append(' ');
                    sb.append(name);
                }
                route = sb.toString();
                // The buffer is reused for the admin name.
                sb.delete(0, sb.length());

                // Only the text before the first comma of the admin name is kept.
                nazwa.append(bestRoute.getAdminName());
                if (nazwa.length() > 0) {
                    int i = nazwa.indexOf(",");
                    if (i != (-1))
                        sb.append(nazwa.substring(0, i));
                    else
                        sb.append(nazwa);
                }
                name = sb.toString();

                snapContext.map = bestRoute;
                snapContext.names = new String[] { route, name };
            } else {
                // the distance is too far to place it on the route, keep the
                // raw position
                newLocation = new FixedPointLocation(location.getLatitude(), location.getLongitude());
                snapContext.map = null;
                snapContext.names = null;
            }

            // Updated only when a map layer exists.
            lastHeading = heading;
        }

        return newLocation;
    }

    /**
     * Projects the location onto every segment of the road, keeps the closest
     * projection and adds a penalty for the difference between the heading and
     * the direction of the closest segment.
     */
    @Override
    public final void visit(LandmarkedItem object) {
        RoadSegment route = (RoadSegment) object;
        // Starts from the previous visit's point, so a road with no usable segment leaves it
        // unchanged.
        double perpBestLat = current[0];
        double perpBestLon = current[1];
        boolean first = true;
        double origPerpLon = 0.0;
        LandmarkSet pointset = route.getLandmarks();
        double min = Double.POSITIVE_INFINITY;
        double origPerpLat = 0.0;

        for (int i = 0; i < pointset.size(); ++i) {
            GeoLocation geopoint = pointset.get(i);
            point[0] = geopoint.getLongitude();
            point[1] = geopoint.getLatitude();

            double dx = point[0] - snapLongitude;
            double dy = point[1] - snapLatitude;
            // Checked only on the first landmark: a road starting more than 1 squared degree away
            // is skipped entirely.
            if (first && 1.0 < dx * dx + dy * dy) { // (1.0 deg corresponds to over 100kms)
                break;
            }
            // Offsets of this landmark from the snap position in metres: the longitude difference
            // in the first, the latitude difference in the second.
            double northingMeters = metersPerLongitudeDegree * dx;
            double eastingMeters = metersPerDegreeFactor * dy;

            double curDist;
            if (first) {
                first = false;
                // The first landmark alone gives no segment, so min stays infinite until a second
                // landmark arrives.
                curDist = min;
            } else {
                double segX = northingMeters - origPerpLat;
                double segY = eastingMeters - origPerpLon;
                if (segX != 0.0 || segY != 0.0) {
                    // check if segment is different from a single point
                    double dot = Math.max(-(origPerpLat * segX + origPerpLon * segY), 0.0);
                    // Taking the max with dot caps the fraction at 1, so the projection never
                    // passes the segment's end.
                    double norm = Math.max(segX * segX + segY * segY, dot);
                    origPerpLat += segX * dot / norm;
                    origPerpLon += dot * segY / norm;
                }
                curDist = origPerpLat * origPerpLat + origPerpLon * origPerpLon;

                // A tie goes to the later segment. Its nearest point is turned back into degrees
                // and its direction kept.
                if (curDist <= min) {
                    perpBestLon = origPerpLat / metersPerLongitudeDegree + snapLongitude;
                    perpBestLat = snapLatitude + origPerpLon / metersPerDegreeFactor;
                    segDir[0] = segX;
                    segDir[1] = segY;
                } else {
                    // Keeps min unchanged for the assignment below.
                    curDist = min;
                }
            }

            min = curDist;
            // This landmark becomes the start of the next segment.
            origPerpLat = northingMeters;
            origPerpLon = eastingMeters;
        }

        current[0] = perpBestLat;
        current[1] = perpBestLon;

        // don't apply heading weights if heading is not known
        double diffAngle = Float.isNaN(snapHeading) ? Double.NaN :
                snapHeading - MathUtils.angleOf(segDir[0], segDir[1]);

        if (!Double.isNaN(diffAngle)) {
            final double hw = headingWeight(diffAngle, Math.cos(diffAngle));
            // The penalty is weight squared times 2025, which is 45 m squared. For example, a
            // heading 90 degrees off the segment gives weight 1 and adds 2025.
            min += hw * hw * 2025.0;
        }

        // A tie goes to the later road.
        if (min <= bestDistance) {
            bestDistance = min;
            bestPoint[0] = current[0];
            bestPoint[1] = current[1];
            bestRoute = route;
        }
    }

    /**
     * Only LandmarkedItem roads take part in snapping, so other kinds are ignored.
     */
    @Override
    public final void visit(Locatable object) {
    }

    @Override
    public final void visit(Segmented object) {
    }

    /**
     * Weight of the heading difference in the snap penalty.
     */
    protected double headingWeight(double diffAngle, final double cos) {
        double weight;
        // When the heading is more than 90 degrees off, the weight is (3 - cos 2θ) / 4, which lies
        // between 0.5 and 1. For example, a reversed heading gives 0.5. Otherwise it is sin θ,
        // which is squared by the caller.
        if (cos < 0.0) {
            weight = (3 - Math.cos(2 * diffAngle)) / 4;
        } else {
            weight = Math.sin(diffAngle);
        }
        return weight;
    }

}
