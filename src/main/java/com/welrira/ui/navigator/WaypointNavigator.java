/*
 * Turns each located fix on an active route into updates for NavigatorListener and
 * NavigationListener subscribers. onRouteResult is the main path. It refreshes street names and
 * the speed warning, and uses computeProgress to get distances and ETA offsets to pending
 * waypoints. It then gathers up to two upcoming route cues, drives lane guidance, and runs a state
 * machine for off-route fixes, wrong-way travel and waypoint arrival. That state lives in
 * routeStarted, skipCounter, waypointState, notified, suppressed and paused, and resetRoute,
 * called from onRouteUpdate, restores it for a new route.
 */
package com.welrira.ui.navigator;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.MathUtils;
import com.welrira.audio.Announcer;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LaneGuidance;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteCue;
import com.welrira.net.protocol.objects.RoadData;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.HazeTimeInfo;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteNavigator;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.controller.RouteState;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.model.NearbyCarParksModel;
import com.welrira.ui.model.SpeedLimitData;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.utils.GeoUtils;
import com.welrira.utils.IntervalTimer;
import com.welrira.utils.RouteUpdateType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WaypointNavigator extends SlowDownWarning implements RouteUpdateListener, RouteListener {

    private static final String TAG = WaypointNavigator.class.getSimpleName();

    /**
     * While suppressed or paused is set, onRouteResult skips its off-route, wrong-way and waypoint
     * handling and fires notifyResume once instead. suppressed becomes true when a CHOOSE waypoint
     * state is announced.
     */
    public boolean suppressed;
    public boolean paused;

    /**
     * Set by setStateForDistance: SWITCH below 0.15, CHOOSE below 0.5, NONE otherwise.
     * onRouteResult puts it back to NONE once a waypoint has been handled.
     */
    private volatile HandlingWaypointState waypointState = HandlingWaypointState.NONE;
    /**
     * Tracks the speed-limit sign under the car; when update returns true, playSlowDown runs.
     */
    private final SpeedWarningTracker<RoadData.RoadPoint> waypointSwitcher;
    private final SpeedLimitData infoModel;
    private final NavigationStateModel progressModel;

    private final Vector<NavigatorListener> listeners;
    public final Vector<NavigationListener> routeListeners;
    /**
     * False until the first fix that carries a route index, and cleared again by resetRoute.
     * Before it is set, the waypoint state is reset on each fix and waypoint announcements need a
     * speed above 3.
     */
    private boolean routeStarted;

    private final CompactStyle mapData;
    private final MapModel routeModel;
    private final NearbyCarParksModel distanceModel;
    /**
     * Gates the look-ahead computation in onRouteResult, which runs only when hasElapsed returns
     * true.
     */
    private final IntervalTimer throttle;
    private final RouteNavigator routeService;

    /**
     * Provider of the previous fix; a change from a non-GPS provider to GPS calls notifyEnd.
     */
    private LocationInfo.Provider lastProvider;
    /**
     * Set after notifyResume so that it fires only once; the off-route and wrong-way branches
     * clear it again.
     */
    private boolean notified;

    /**
     * Set by resetRoute; while it is true, onDistanceChanged is not sent.
     */
    private boolean liveRoute;

    /**
     * Debounce counter for wrong-way fixes, counted down in onRouteResult.
     */
    private int skipCounter;

    public WaypointNavigator(Announcer announcer,
                             DefaultSettingsStore settings,
                             CompactStyle compactStyle,
                             SpeedLimitData infoModel,
                             NavigationStateModel progressModel,
                             MapModel routeModel,
                             NearbyCarParksModel distanceModel,
                             RouteState controller,
                             RouteNavigator routeService) {
        super(announcer, controller);

        this.waypointSwitcher = new SpeedWarningTracker<>(settings, infoModel, progressModel);
        this.infoModel = infoModel;
        this.progressModel = progressModel;

        this.listeners = new Vector<>();
        this.routeListeners = new Vector<>();

        this.mapData = compactStyle;
        this.routeModel = routeModel;
        this.distanceModel = distanceModel;
        this.throttle = new IntervalTimer(5000L);
        this.routeService = routeService;

    }

    @Override
    public final void onRouteCleared() {
    }

    public final void addListener(NavigatorListener navigatorListener) {
        this.listeners.addElement(navigatorListener);
    }



    @Override
    public final void onLocation(TrackedLocation location) {
        // Shows the speed-limit level for the current place, or resets the tracker when no sign is
        // found.
        LimitSign sign = this.resolveSegment(location);

        if (sign != null) {
            this.waypointSwitcher.showLevel(sign.iconId);
        } else {
            this.waypointSwitcher.reset();
        }
    }

    /**
     * With a road point, looks up the sign in mapData by that point's speedLimit; without one,
     * falls back to resolveNode.
     */
    private LimitSign resolveSegment(TrackedLocation location) {
        RoadData.RoadPoint segment = location.getSection();
        return segment != null ? this.mapData.getPlaceAt(segment.speedLimit()) : resolveNode(location, this.mapData);
    }

    @Override
    public final void stop() {
        this.waypointSwitcher.reset();
    }

    @Override
    public final void onRouteResult(TrackedLocation location, RouteDefinition routeInfo, Collection<RouteAction> candidates) {
        LocationInfo.Provider provider = location.sample.info.provider;

        // Everything below needs a route, so a null routeInfo leaves the fix unprocessed.
        if (routeInfo != null) {
            // Street names and the speed warning are updated only while the navigation model is
            // not highlighted.
            if (!this.controller.navigationModel.highlighted) {
                // When location.names exists, its second entry is overwritten in place with the
                // road point's info; otherwise a two-slot array of nulls is used.
                String[] streetInfo = location.names;
                if (streetInfo == null) {
                    streetInfo = new String[2];
                }
                RoadData.RoadPoint segment = location.getSection();
                if (segment != null) {
                    streetInfo[1] = segment.info();
                }
                this.infoModel.setText(streetInfo[0], streetInfo[1]);

                LimitSign sign = this.resolveSegment(location);
                if (sign != null) {
                    // segment may be null here, when the sign came from resolveNode.
                    if (this.waypointSwitcher.update(segment, sign, location.sample.speed)) {
                        this.playSlowDown();
                    }
                } else {
                    this.waypointSwitcher.reset();
                }
            }

            // Progress, cue and lane-guidance work needs the fix's index on the route.
            if (location.hasIndex()) {
                RouteDefinition route = location.route;
                ProgressSnapshot progress = computeProgress(location);
                double[] distances = progress.distances;
                int[] indices = progress.indices;
                int previousWaypoint = progress.fromIndex;
                int nextIndex = progress.toIndex;
                double previousDistance = progress.distance;
                int previousEta = progress.offset;

                if (!this.liveRoute && distances.length > 0) {
                    // Distance left beyond the last pending waypoint: total route length minus the
                    // distance to that waypoint, less one. This reads the last array element, so
                    // it is skipped when no waypoint is pending.
                    float mainDistanceToNext = (float) (route.routeSummary.distance - distances[distances.length - 1]) - 1;
                    for (NavigatorListener listener : this.listeners) {
                        listener.onDistanceChanged(mainDistanceToNext);
                    }
                }

                // indices and distances hold one entry per pending waypoint, and the last entry is
                // the final waypoint.
                this.progressModel.setTimeSeries(indices, distances);
                if (distances.length > 0) {
                    this.distanceModel.setDistance(distances[distances.length - 1]);
                }
                this.distanceModel.state = route.meta.kind;
                if (this.throttle.hasElapsed()) {

                    // The look-ahead target grows with speed. Speed 80 gives round(0.3 × 240) =
                    // 72, 50 or less gives 0, and 180 or more is capped at 1.3 × 240 = 312.
                    int lookAheadBase = Math.round(MathUtils.clamp((location.sample.speed - 50.0f) / 100.0f, 0.0f, 1.3f) * 240.0f);
                    float adjustment = (float) previousDistance;
                    com.welrira.net.protocol.objects.RouteDefinition definition = route.definition;
                    int count = definition.getSegmentCount();
                    // When previousWaypoint is the last segment the loop is skipped and adjustment
                    // stays previousDistance. Otherwise the do-while advances index at least once,
                    // to previousWaypoint + 2 or beyond.
                    int index = previousWaypoint + 1;
                    if (previousWaypoint != count - 1) {
                        // Move ahead until the look-ahead span is covered or the last segment is reached
                        do {
                            index++;
                        } while (distanceIndex(previousWaypoint + 1, definition) - distanceIndex(Math.min(index, count - 1), definition) + previousEta < lookAheadBase && index < count - 1);
                        // Adds to previousDistance the difference of getSegmentLengthAt between
                        // segment previousWaypoint + 1 and the look-ahead index. Listeners receive
                        // this together with the route points and previousWaypoint.
                        adjustment += (route.getSegmentLengthAt(previousWaypoint + 1) - route.getSegmentLengthAt(index));
                    }
                    Object[] trace = new Object[]{lookAheadBase, adjustment};
                    PackedLandmarks pack = route.definition.routePoints;
                    for (NavigatorListener listener : this.listeners) {
                        listener.onRouteProgress(pack, previousWaypoint, adjustment);
                    }
                }

                // Collects at most two upcoming cues. The first is the live stop after the next
                // live index from previousWaypoint, and the second is the one after that, when the
                // following cumulative length is positive. Each is kept only when its distance is
                // within the cue's distance.
                List<RouteSegment> routeSegments = new ArrayList<>(2);
                int activeSegmentIndex = route.findNextLiveIndex(previousWaypoint);
                // When the next live index lies further along, the cumulative length from
                // nextIndex is added.
                double currentDistance = activeSegmentIndex != previousWaypoint ? route.getCumulativeLength(nextIndex) + previousDistance : previousDistance;
                RouteCue currentStop = route.findLiveStop(activeSegmentIndex + 1);
                if (currentDistance <= currentStop.distance) {
                    routeSegments.add(createWaypointAhead(route, activeSegmentIndex, currentStop, currentDistance));
                }
                float distanceToEnd = route.getCumulativeLength(activeSegmentIndex + 1);
                if (distanceToEnd > 0.0F) {
                    currentDistance += distanceToEnd;
                    activeSegmentIndex = route.findNextLiveIndex(activeSegmentIndex + 1);
                    currentStop = route.findLiveStop(activeSegmentIndex + 1);
                    if (currentDistance <= currentStop.distance) {
                        routeSegments.add(this.createWaypointAhead(route, activeSegmentIndex, currentStop, currentDistance));
                    }
                }
                // Runs before sorting, so the waypoint check sees the cues in the order they were
                // found.
                this.updateWaypointState(routeSegments);
                // Sorted ascending by length, so the nearest cue comes first for listeners.
                Collections.sort(routeSegments, (a, b) -> Double.compare(a.length, b.length));
                this.notifyApproaching(route, previousWaypoint, previousDistance);
                // With no cue in range, notifyReady fires only on the first indexed fix after a
                // reset.
                if (!routeSegments.isEmpty()) {
                    float currentSpeed = location.sample.speed;
                    RoadData.RoadPoint currentSegment = location.getSection();
                    // Without a current road point the update is not hidden. Its
                    // roundabout flag hides the segment update when it is set.
                    this.notifyWaypointsChanged(routeSegments, currentSpeed, currentSegment != null && location.route.definition.roadData.roundabouts[currentSegment.index]);
                } else if (!this.routeStarted) {
                    this.notifyReady();
                }

                this.routeStarted = true;
            }

            RoadData.RoadPoint segment = location.getSection();
            if (segment != null) {
                RoadData roadData = location.route.definition.roadData;
                // & 65535 keeps the low 16 bits of the index entry, so an entry of -1 maps to
                // 65535 rather than to a negative array index. The map is set to null when either
                // table is missing.
                this.routeModel.setMap(roadData.parkingPaymentsIndexes != null && roadData.parkingPaymentsDict != null ?
                        roadData.parkingPaymentsDict[roadData.parkingPaymentsIndexes[segment.index] & 65535] : null);
                this.routeModel.ready = routeInfo.meta.kind == 1;
            }

            this.progressModel.setSpeed(location.sample.speed);
            NavigationStateModel model = this.progressModel;
            // Reads the last entry (size() - 1) of the progress model, after setSpeed has run, to
            // build the route's HazeTimeInfo.
            int averageIndex = model.size() - 1;
            Double speedSum = model.getValue(averageIndex);
            Long elapsedMillis = model.getTimeAt(averageIndex);
            long offset = model.getTime();
            routeInfo.renderer = new HazeTimeInfo(speedSum, elapsedMillis, offset);
            // Only a change from a known non-GPS provider to GPS counts, so the first fix never
            // triggers it.
            if (this.lastProvider != null && provider.isGps() && !this.lastProvider.isGps()) {
                this.notifyEnd();
            }

            this.lastProvider = provider;
            this.notifyLocation(location);

            if (routeInfo != null) {
                this.notifyRouteRefresh(routeInfo);
            }

            boolean onRoute = location.hasIndex();

            boolean movingStrongEnough = false;
            // Trace from a reset, with the counter at 3. Strong flagged fixes bring it to 2 and
            // then 1, and both are ignored. The next brings it to 0 and counts. Every later strong
            // fix counts as well, until an unflagged fix sets the counter back to 3.
            if (location.flagged) {
                float speed = location.sample.speed;
                movingStrongEnough = !Float.isNaN(speed) && speed >= 20.0F;
                // Once fixes are flagged as going the wrong way, the first two strong-speed ones are
                // ignored, because the counter is reset to 3 and must drop to 0. Speeds below 20 or
                // NaN never count.
                if (movingStrongEnough && --this.skipCounter > 0) {
                    movingStrongEnough = false;
                }
            } else {
                // Any fix in the route's direction restarts the debounce.
                this.skipCounter = 3;
            }

            // Off-route fixes are always processed. On-route fixes are processed only when moving
            // the wrong way at a debounced 20 or more.
            if (!this.suppressed && !this.paused && (!onRoute || movingStrongEnough)) {
                // A waypoint counts as handled when updateWaypointState already set the state.
                // When the state is NONE, it counts only if the straight distance from the snapped
                // fix to the next waypoint yields a new state.
                boolean handledWaypoint = routeInfo.hasMoreWaypoints();
                if (handledWaypoint) {
                    if (this.waypointState == HandlingWaypointState.NONE) {
                        handledWaypoint = false;
                        GeoLocation location1 = location.sample.snapped;
                        if (routeInfo != null) {
                            Waypoint pos = routeInfo.nextWaypoint();
                            GeoLocation location2 = pos.getLocation();
                            if (location2 != null) {
                                // setStateForDistance maps this distance, so a waypoint 0.3 away
                                // gives CHOOSE and one 0.1 away gives SWITCH.
                                double distance = FPSphericalProjection.distanceApproximated(location2.getLatitude(), location2.getLongitude(), location1.getLatitude(), location1.getLongitude());
                                this.setStateForDistance(distance);
                            }

                            if (this.waypointState != HandlingWaypointState.NONE) {
                                handledWaypoint = true;
                            }
                        }
                    } else {
                        handledWaypoint = true;
                    }
                }

                if (handledWaypoint) {
                    float speed = location.sample.speed;
                    // Announces only once the route has started or the speed is a real value above
                    // 3. The state is cleared to NONE either way, so an unannounced state is
                    // dropped.
                    if (this.routeStarted || !Float.isNaN(speed) && speed > 3.0f) {
                        // Only CHOOSE sets suppressed; SWITCH leaves it false.
                        this.suppressed = this.waypointState == HandlingWaypointState.CHOOSE;
                        this.notifyWaypointState(this.waypointState);
                    }

                    this.waypointState = HandlingWaypointState.NONE;
                } else if (!onRoute) {
                    // Off route, every listener gets onLocationLost and a cleared lane guidance,
                    // and the progress model is emptied.
                    this.notifyLocationAndRelease(location);
                    if (this.notified) {
                        this.notified = false;
                    }

                    // Before the route has started, a fix within 1.0 of the first route point
                    // seeds the progress model with a single entry, from getSegmentLengthAt(0) and
                    // distanceIndex(0).
                    if (!this.routeStarted && FPSphericalProjection.distanceApproximated(routeInfo.definition.routePoints.landmarks[0], location.sample.info.location) < 1.0) {
                        int tta = distanceIndex(0, routeInfo.definition);
                        double[] distances = new double[] { routeInfo.getSegmentLengthAt(0) };
                        int[] indices = new int[] { tta };
                        this.progressModel.setTimeSeries(indices, distances);
                    }
                } else if (movingStrongEnough) {
                    // For a debounced wrong-way fix on route, each listener has its lane guidance
                    // cleared and then gets onNavigationStarted.
                    this.notifyStop();
                    if (this.notified) {
                        this.notified = false;
                    }
                }
            } else if (!this.notified) {
                this.notified = true;
                this.notifyResume();
            }
        }
    }

    /**
     * Route listeners are told first, then navigator listeners, each group in registration order.
     */
    private void notifyLocation(TrackedLocation location) {
        for (NavigationListener navigationListener : this.routeListeners) {
            navigationListener.onLocationChanged(location);
        }

        for (NavigatorListener navigatorListener : this.listeners) {
            navigatorListener.onLocationAcquired(location);
        }
    }

    /**
     * Sends onSegmentReached to each route listener whose isNavigating returns false; the inner
     * do-while skips the others.
     */
    private void notifyRouteRefresh(RouteDefinition route) {
        Iterator<NavigationListener> iterator = this.routeListeners.iterator();

        while (true) {
            NavigationListener listener;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                listener = iterator.next();
            } while (listener.isNavigating());

            listener.onSegmentReached(route);
        }
    }

    private void notifyEnd() {
        for (NavigatorListener listener : this.listeners) {
            listener.onNavigationStopped();
        }
    }

    /**
     * Result of computeProgress. fromIndex and toIndex bound the current segment, distance is what
     * remains of it from the projected position, and offset is its ETA share. distances and
     * indices hold one entry per pending waypoint, and they are cloned so later writes to the
     * caller's arrays do not reach the snapshot.
     */
    public static final class ProgressSnapshot {
        final int fromIndex;
        final int toIndex;
        public final double[] distances;
        public final int[] indices;
        final double distance;
        final int offset;

        ProgressSnapshot(int fromIndex, int toIndex, double[] distances, int[] indices, double distance, int offset) {
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.distances = distances.clone();
            this.indices = indices.clone();
            this.distance = distance;
            this.offset = offset;
        }
    }


    /**
     * Projects the current position onto the active route segment and computes
     * the remaining distances and ETA offsets to the pending waypoints.
     */
    public static ProgressSnapshot computeProgress(TrackedLocation location) {
        // Returns null without a location or route; otherwise location.index + 1 must be a valid
        // route point.
        if (location == null || location.route == null) {
            return null;
        }

        RouteDefinition routeInfo = location.route;
        int fromIndex = location.index;
        int toIndex = fromIndex + 1;
        com.welrira.net.protocol.objects.RouteDefinition definition = routeInfo.definition;
        PackedLandmarks points = definition.routePoints;

        GeoLocation p1 = points.landmarks[fromIndex];
        GeoLocation p2 = points.landmarks[toIndex];
        GeoLocation mapLocation =  location.sample.snapped;

        double latitude = mapLocation.getLatitude();
        double longitude = mapLocation.getLongitude();
        // Builds a local flat frame centred on the snapped position. Degree offsets are scaled by
        // the degree lengths at this latitude, times 1000, and the origin is projected onto the
        // segment from p1 to p2.
        double lonScale = 1000.0 * FPSphericalProjection.longitudeDegreeLength(latitude);
        double latScale = 1000.0 * FPSphericalProjection.latitudeDegreeLength();
        double[] projection = new double[2];

        double p2Lat = p2.getLatitude();
        double p2Lon = p2.getLongitude();

        double targetX = (p1.getLongitude() - longitude) * lonScale;
        double targetY = (p1.getLatitude() - latitude) * latScale;
        double finalX = (p2Lon - longitude) * lonScale;
        double finalY = (p2Lat - latitude) * latScale;

        GeoUtils.projectPointOnSegment(projection, 0.0, 0.0, targetX, targetY, finalX, finalY);

        // Converting back gives the projected point, and distance to p2 is measured from it.
        double lat = projection[1] / latScale + latitude;
        double lon = projection[0] / lonScale + longitude;

        double distance = FPSphericalProjection.distanceApproximated(lat, lon, p2Lat, p2Lon);
        double totalSegmentLength = FPSphericalProjection.distanceApproximated(p1, p2);
        // The share of the segment still ahead, capped at 1.
        double ratio = Math.min(1.0, distance / totalSegmentLength);

        int distIdxFrom = distanceIndex(fromIndex, definition);
        int distIdxTo = distanceIndex(toIndex, definition);
        // Example: ETA values of 120 at fromIndex and 90 at toIndex, with ratio 0.4, give offset
        // (int)(0.4 × 30 + 0.5) = 12.
        int offset = (int) (ratio * (distIdxFrom - distIdxTo) + 0.5);


        // Only waypoints from currentWaypointIndex onward are pending; when it equals the array
        // length, every array is empty.
        int totalWaypoints = routeInfo.waypointIndices.length;
        int validWaypoints = totalWaypoints - routeInfo.currentWaypointIndex;

        new StringBuilder("www --> waypointIndices.length: ").append(totalWaypoints)
                .append(", activeWaypointIndex: ").append(routeInfo.currentWaypointIndex)
                .append(", size: ").append(routeInfo.waypointIndices.length - routeInfo.currentWaypointIndex);

        int[] waypoints = new int[validWaypoints];
        System.arraycopy(routeInfo.waypointIndices, routeInfo.currentWaypointIndex, waypoints, 0, validWaypoints);

        int[] indices = new int[validWaypoints];
        double[] distances = new double[validWaypoints];

        for (int i = 0; i < waypoints.length; ++i) {
            // Continuing the example, a waypoint with ETA value 30 gets 12 + 90 - 30 = 72. Its
            // distance is the length from toIndex, plus what remains of the current segment, minus
            // the length from the waypoint.
            indices[i] = offset + distIdxTo - distanceIndex(waypoints[i], definition);

            distances[i] = routeInfo.getSegmentLengthAt(toIndex) + distance - routeInfo.getSegmentLengthAt(waypoints[i]);
        }

        ProgressSnapshot snapshot = new ProgressSnapshot(fromIndex, toIndex, distances, indices, distance, offset);
        return snapshot;
    }

    /**
     * ETA value of the road point at segmentIndex. Indices at or past the segment count give 0,
     * and the look-ahead loop can reach them.
     */
    private static int distanceIndex(int segmentIndex, com.welrira.net.protocol.objects.RouteDefinition definition) {
        return segmentIndex < definition.getSegmentCount() ? definition.roadData.pointAt(segmentIndex).eta() : 0;
    }

    /**
     * Finds the first lane-guidance cue from segment index onward, where cues are keyed by segment
     * + 1, and reports its progress. Every listener is cleared when that cue is out of range or
     * when no cue exists, and only this first cue is ever considered.
     */
    private void notifyApproaching(final RouteDefinition route, final int index, final double distance2) {
        for (int i = index; i < route.definition.getSegmentCount(); i++) {
            final List<RouteCue> stops = route.pointsByIndex.get(i + 1);
            final List<RouteCue> valueList = (stops == null) ? Collections.emptyList() : stops;
            for (final RouteCue stop : valueList) {
                if (stop.data instanceof LaneGuidance) {
                    final LaneGuidance lg = (LaneGuidance)stop.data;
                    double total = 0.0f;
                    if (i != index) {
                        total = route.getSegmentLengthAt(index + 1) - route.getSegmentLengthAt(i + 1);
                    }
                    // Multiplied by 1000 to compare with the cue's distance. Example: cue distance
                    // 500 and 0.2 remaining give 200, so progress is 0.6, highlighted when
                    // breakpoint is below 0.6.
                    final float distance = (float)(total + distance2) * 1000;
                    if (distance <= stop.distance) {
                        final float progress = 1.0f - distance / stop.distance;
                        final boolean highlightActive = progress > lg.breakpoint;
                        for (final NavigatorListener listener : this.listeners) {
                            listener.onLocationUpdate(lg, progress, highlightActive);
                        }
                    }
                    else {
                        this.clearAll();
                    }
                    return;
                }
            }
        }
        this.clearAll();
    }


    /**
     * Before the route has started, the state is reset first. Then the first waypoint cue in the
     * list, stopping at the last segment, sets the state from its length.
     */
    private void updateWaypointState(List<RouteSegment> segments) {
        if (!this.routeStarted) {
            this.waypointState = HandlingWaypointState.NONE;
        }

        for (RouteSegment target : segments) {
            if (target.isLastSegment()) {
                break;
            }

            double distance = target.length;
            if (target.segmentInfo.data instanceof Waypoint && !target.isLastSegment()) {
                this.setStateForDistance(distance);
                break;
            }
        }

    }

    private void setStateForDistance(double distance) {
        // The threshold is the float 0.15 widened to double. Example: 0.1 gives SWITCH, 0.3 gives
        // CHOOSE, and 0.5 or more gives NONE.
        if (distance < 0.150000005960464478) {
            this.waypointState = HandlingWaypointState.SWITCH;
        } else if (distance < 0.5) {
            this.waypointState = HandlingWaypointState.CHOOSE;
        } else {
            this.waypointState = HandlingWaypointState.NONE;
        }
    }

    /**
     * hideInTunnel carries the current road point's roundabout flag; when it is true, nothing is
     * sent.
     */
    private void notifyWaypointsChanged(List<RouteSegment> segments, float speed, boolean hideInTunnel) {
        RouteSegment first = null;

        for (RouteSegment segment : segments) {
            if (first != null) {
                break;
            }

            first = segment;
        }

        if (first != null) {
            first.isLastSegment();
        }

        if (!hideInTunnel) {
            // Every listener receives the same array, in the order sorted by the caller.
            RouteSegment[] array = segments.toArray(new RouteSegment[0]);

            for (NavigatorListener listener : this.listeners) {
                listener.onSegmentsUpdated(array, speed);
            }
        }

    }

    private static RouteSegment createWaypointAhead(RouteDefinition route, int index, RouteCue cue, double distance) {
        RouteSegment segment = new RouteSegment(route, index, cue, distance);
        return segment;
    }

    /**
     * Clears a listener's lane guidance by sending null, NaN and false through onLocationUpdate.
     */
    private static void clearListener(NavigatorListener listener) {
        listener.onLocationUpdate(null, Float.NaN, false);
    }

    public final void clearAll() {
        for (NavigatorListener listener : this.listeners) {
            clearListener(listener);
        }

    }

    private void notifyReady() {
        for (NavigatorListener listener : this.listeners) {
            listener.onDestinationReached();
        }

    }

    private void notifyStop() {
        for (NavigatorListener listener : this.listeners) {
            clearListener(listener);
            listener.onNavigationStarted();
        }

    }

    private void notifyResume() {
        for (NavigatorListener listener : this.listeners) {
            listener.onRouteReset();
        }

    }

    private void notifyLocationAndRelease(TrackedLocation location) {
        for (NavigatorListener listener : this.listeners) {
            listener.onLocationLost(location);
            clearListener(listener);
        }

        this.progressModel.clear();
    }

    @Override
    public final void onRouteUpdateFinished() {
    }

    private void notifyWaypointState(HandlingWaypointState state) {
        for (NavigatorListener listener : this.listeners) {
            listener.onWaypointStateChanged(state);
        }

    }

    @Override
    public final void onRouteUpdate(RouteDefinition route, RouteUpdateType updateType) {
        final int kind = route.meta.kind;
        final RouteToken routeToken = route.routeInfo;
        for (final NavigatorListener listener : this.listeners) {
            listener.onRouteChanged(kind, routeToken);
        }
        this.resetRoute();
    }

    /**
     * Reads the route service's current route. liveRoute is true only for a kind 1 route whose
     * settings, cast to RouteAvoidances, have liveTrips set. suppressed is not touched here.
     */
    public final void resetRoute() {
        final RouteDefinition current = this.routeService.getCurrentRoute();
        final boolean isStandard = current != null && current.meta.kind == 1;
        this.liveRoute = (isStandard && ((RouteAvoidances)current.meta.routeSettings).liveTrips);
        new StringBuilder("?? -- ?? motto --> jedzie reset route naigatora wiec i pacman disabled ma byc spojny: ")
                .append(this.liveRoute);
        // With routeStarted cleared, the next indexed fix counts as the first again, both for
        // notifyReady and for the waypoint reset.
        this.routeStarted = false;
        this.paused = false;
        // Matches the debounce in onRouteResult, so the first wrong-way fixes after a reset are
        // skipped again.
        this.skipCounter = 3;
        this.waypointState = HandlingWaypointState.NONE;
    }



}
