/*
 * Wraps one computed route for navigation. The constructor copies the request's kind and points,
 * takes warnings, trip data and token from the route definition, keeps only public transport cues,
 * and builds side markers. One RouteMetrics over the landmarks, backed by CumulativeDistances and
 * SegmentLengths, is shared by the tile provider and the RouteView. Both therefore read positions
 * and distances from the same source.
 */
package com.welrira.services.navigation;

import android.util.SparseArray;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.configuration.DebugFlags;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.objects.BaseTripProperties;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LiveTrip;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.RoadData;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.HazeTimeInfo;
import com.welrira.opengl.TileListByZoom;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RouteSection {
    public final RouteDefinition data;
    private final int type;
    private final Collection<Waypoint> alerts;

    protected final SegmentProvider segmentProvider;

    private final RouteMetrics pointProvider;
    public final SparseArray<SectionMarker> markers;
    public final int sectionId;
    public final RouteView geometry;
    public final WarningListContainer routeContext;
    public final LiveTrip info;
    public final BaseTripProperties summary;
    public final RouteToken routeInfo;
    private final List<PublicTransportOrder> events;
    public HazeTimeInfo renderer;
    public final boolean alongRoute;
    /**
     * Outside debug mode the threshold is Double.MAX_VALUE, so markers appear only where the speed
     * limit byte changes. In debug mode, an accumulated distance above 0.5 also adds one.
     */
    public static final double turnThreshold = DebugFlags.debugMode ? 0.5d : Double.MAX_VALUE;

    public RouteSection(int index, final RouteRequest request, RouteDefinition data) {
        // Builds both distance tables from the same route definition; the protected constructor
        // accepts prebuilt tables instead.
        this(index, request, data, new CumulativeDistances(data), new SegmentLengths(data));
    }

    protected RouteSection(int index, final RouteRequest request, RouteDefinition data, final CumulativeDistances distances, final SegmentLengths segmentLengths) {
        this.sectionId = index;
        type = request.kind;
        // The request's points are copied into a new list and wrapped read-only, so later changes
        // to the request's collection don't show here.
        alerts = Collections.unmodifiableList(new ArrayList(request.routePoints));
        events = filterByClass(data, PublicTransportOrder.class);
        routeContext = data.warnings;

        final PackedLandmarks landmarks = data.routePoints;
        this.data = data;
        this.info = data.liveRouteData;
        this.summary = data.baseRouteData;
        // True only when the settings are RouteAvoidances with liveTrips set; any other settings
        // type gives false.
        this.alongRoute = request.routeSettings instanceof RouteAvoidances && ((RouteAvoidances) request.routeSettings).liveTrips;
        this.routeInfo = data.routeToken;
        pointProvider = new RouteMetrics() {
            // Read-only view that converts a landmark to a FixedPointLocation on each get, without
            // storing converted copies.
            private final List<FixedPointLocation> points = new AbstractList<FixedPointLocation>() {
                @Override
                public final int size() {
                    return landmarks.landmarks.length;
                }

                @Override
                public final FixedPointLocation get(final int index) {
                    return FixedPointLocation.fromLocation(landmarks.landmarks[index]);
                }
            };

            @Override
            public final List<FixedPointLocation> getPoints() {
                return points;
            }

            @Override
            public final float distanceBetween(final int startIdx, final int endIdx) {
                float ret = 0f;
                for (int i = startIdx; i < endIdx; ++i) {
                    ret += segmentLengths.getSegmentLength(i);
                }
                return ret;
            }

            @Override
            public final float distanceAt(final int idx) {
                return distances.distanceAt(idx);
            }

            @Override
            public final FixedPointLocation pointAt(int index, final float offset) {
                FixedPointLocation res = null;
                float lenSum = 0f;
                for (; index < points.size() - 1; ++index) {
                    final float segLen = segmentLengths.getSegmentLength(index);
                    if (lenSum + segLen > offset) {
                        // interpolate along the great circle between the segment's end points
                        final FixedPointLocation beforeInter = points.get(index);
                        final FixedPointLocation afterInter = points.get(index + 1);
                        // a and b are the spherical interpolation weights: the sine of the
                        // remaining arc and of the covered arc, each over the sine of the whole
                        // arc. Each arc is a length divided by 6371000; in the example, a uses 15
                        // over 20 and b uses 5 over 20.
                        final double a = Math.sin(((double) segLen - (offset - lenSum)) / 6371000.0D) / Math.sin((double) segLen / 6371000.0D);
                        final double b = Math.sin((offset - lenSum) / 6371000.0D) / Math.sin((double) segLen / 6371000.0D);
                        // Both end points become 3D unit vectors from degrees, are blended with a
                        // and b, and are converted back to latitude and longitude with atan2.
                        final double x = a * Math.cos(beforeInter.getLatitude() * 3.141592653589793D / 180.0D) * Math.cos(beforeInter.getLongitude() * 3.141592653589793D / 180.0D) + b * Math.cos(afterInter.getLatitude() * 3.141592653589793D / 180.0D) * Math.cos(afterInter.getLongitude() * 3.141592653589793D / 180.0D);
                        final double y = a * Math.cos(beforeInter.getLatitude() * 3.141592653589793D / 180.0D) * Math.sin(beforeInter.getLongitude() * 3.141592653589793D / 180.0D) + b * Math.cos(afterInter.getLatitude() * 3.141592653589793D / 180.0D) * Math.sin(afterInter.getLongitude() * 3.141592653589793D / 180.0D);
                        final double lat = Math.atan2(a * Math.sin(beforeInter.getLatitude() * 3.141592653589793D / 180.0D) + b * Math.sin(afterInter.getLatitude() * 3.141592653589793D / 180.0D), Math.sqrt(x * x + y * y)) * 180.0D / 3.141592653589793D;
                        final double lon = Math.atan2(y, x) * 180.0D / 3.141592653589793D;

                        res = new FixedPointLocation(lat, lon);
                        break;
                    }
                    lenSum += segLen;
                }
                return res;
            }
        };
        markers = createMarkers(data, type);
        // segmentProvider and geometry come after pointProvider because both are built from it.
        segmentProvider = new TileListByZoom(this.pointProvider);
        this.geometry = new RouteView(this.pointProvider);
    }

    private static SparseArray<SectionMarker> createMarkers(final RouteDefinition data, int type) {
        try {
            // Kinds 2, 3 and 4 get an empty map. A failure while building is reported through
            // DebugLog and then rethrown, so construction still fails.
            return (type == 4 || type == 3 || type == 2) ? new SparseArray() : buildMarkers(data);
        } catch (Exception e) {
            DebugLog.reportFailure();
            throw e;
        }
    }

    /**
     * Walks road points from index 1, accumulating distance since the last marker. A marker goes
     * at index i when that distance passes turnThreshold or when the speed limit byte differs from
     * the previous point's. Markers are keyed by point index, and the distance resets after each
     * one.
     */
    private static SparseArray<SectionMarker> buildMarkers(final RouteDefinition routeResult) {
        final SparseArray<SectionMarker> ret = new SparseArray();

        final int segs = routeResult.getSegmentCount();
        // With no segments lp stays null, but in that case the loop body never runs.
        RoadData.RoadPoint lp = segs > 0 ? routeResult.roadData.pointAt(0) : null;

        double len = 0;
        for (int i = 1; i < segs; ++i) {
            final RoadData.RoadPoint point = routeResult.roadData.pointAt(i);
            final byte type = point.speedLimit();

            final GeoLocation currPoint = routeResult.routePoints.landmarks[i];
            final GeoLocation prevPoint = routeResult.routePoints.landmarks[i - 1];
            final double dst = FPSphericalProjection.distanceApproximated(currPoint, prevPoint);

            len += dst;

            // place a marker beside the route after the threshold distance or where the value changes
            if (len > turnThreshold || lp.speedLimit() != type) {
                final double angle = FPSphericalProjection.getRotationAngle(prevPoint, currPoint) + 3.141592653589793D / 2.0;
                // The marker is moved 50 along the heading rotated by a quarter turn, so it sits
                // beside the route instead of on it.
                final GeoLocation curvedPoint = FPSphericalProjection.moveAlong(currPoint, angle, 50.0D);
                ret.put(i, new SectionMarker(curvedPoint, type, i));
                len = 0;
            }

            lp = point;
        }

        return ret;
    }

    /**
     * Keeps the navigation entries whose data is an instance of itemClass, in their original
     * order. Entries with null data are dropped, because isInstance returns false for null.
     */
    protected static <T extends CueData> List<T> filterByClass(final RouteDefinition routeResult, final Class<T> itemClass) {
        final List<T> res = new ArrayList();
        for (int i = 0; i < routeResult.navigation.length; ++i) {
            final CueData noticeHolder = routeResult.navigation[i].data;
            if (itemClass.isInstance(noticeHolder)) {
                res.add(itemClass.cast(noticeHolder));
            }
        }
        return res;
    }

    public RouteDefinition getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public Collection<Waypoint> getAlerts() {
        return alerts;
    }

    public final SegmentProvider getSegmentProvider() {
        return segmentProvider;
    }

    /**
     * Returns a fresh array on each call, so callers can't alter the stored list through it.
     */
    public final PublicTransportOrder[] getEvents() {
        return events.toArray(new PublicTransportOrder[events.size()]);
    }
}
