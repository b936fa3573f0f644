package com.welrira.ui.controller;

import com.welrira.AppHarness;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.location.snapping.SnapResult;
import com.welrira.ui.location.snapping.Snapper;
import com.welrira.net.protocol.Message2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 17, turn-by-turn guidance along a route: the map controller's guidance (as the map screen
 * resumes it) fed with GPS fixes along the stand-in server's straight route from Warsaw to
 * Kraków; snapping to the route, the distance left, leaving the route and re-routing.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
    static final double[] WARSAW = {52.2297, 21.0122};
    static final double[] KRAKOW = {50.0614, 19.9366};
    /** The route's heading, in degrees from north. */
    static final float BEARING = 197f;

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The point at the given share of the way from Warsaw to Kraków, moved east by metres. */
    static double[] along(double share, double eastMetres) {
        double lat = WARSAW[0] + share * (KRAKOW[0] - WARSAW[0]);
        double lon = WARSAW[1] + share * (KRAKOW[1] - WARSAW[1]);
        return new double[]{lat, lon + eastMetres / (111320.0 * Math.cos(Math.toRadians(lat)))};
    }

    /** The planned route downloaded and guided as the map screen does in route mode. */
    static AbstractMapController guide(RouteHarness h) throws Exception {
        final MapManager map = h.service.mapManager;
        map.releaseWorkers();
        h.fix(WARSAW[0], WARSAW[1], 0f, BEARING);
        map.setRoute(h.route(WARSAW[0], WARSAW[1], KRAKOW[0], KRAKOW[1]));
        assertTrue(map.startRouteJob(map.getCurrentRoute(), "Kraków", null, false));
        h.await(() -> map.getRoute() != null, 15000);
        AbstractMapController controller = h.service.mapController;
        controller.resumeRouteGuidance(false, map.getRoute().meta.kind, true, false, 2f);
        return controller;
    }

    static List<TrackedLocation> track(AbstractMapController controller) {
        final List<TrackedLocation> tracked = new ArrayList<TrackedLocation>();
        controller.locationTracker.addListener(new RouteListener() {
            @Override
            public void onRouteResult(TrackedLocation location, RouteDefinition route, Collection<RouteAction> actions) {
                tracked.add(location);
            }

            @Override
            public void onRouteCleared() {
            }
        });
        return tracked;
    }

    static double distanceLeft(AbstractMapController controller) {
        return controller.pointHistory.getValue(controller.pointHistory.size() - 1);
    }

    @Test
    public void drivingAlongTheRouteCountsDownTheDistanceLeft() throws Exception {
        RouteHarness h = new RouteHarness().register();
        AbstractMapController controller = guide(h);
        List<TrackedLocation> tracked = track(controller);
        for (double share : new double[]{0.2, 0.5, 0.8}) {
            double[] at = along(share, 20);
            h.fix(at[0], at[1], 90f, BEARING);
            TrackedLocation last = tracked.get(tracked.size() - 1);
            // Snapped to the route, 20 m beside it.
            assertTrue(last.hasIndex());
            assertEquals(19, last.distance, 3);
            // 253 km in all.
            assertEquals(253.2 * (1 - share), distanceLeft(controller), 1.5);
        }
        h.close();
    }

    @Test
    public void leavingTheRouteAsksForANewOneFromWhereTheUserIs() throws Exception {
        RouteHarness h = new RouteHarness().register();
        AbstractMapController controller = guide(h);
        List<TrackedLocation> tracked = track(controller);
        double[] on = along(0.3, 0);
        h.fix(on[0], on[1], 90f, BEARING);
        final RouteDefinition first = h.service.mapManager.getRoute();
        // The map follows the driver, as the map view puts it while navigating (re-routing on
        // its own happens only then).
        controller.mapController.setMode(true);
        // Three kilometres east of the route: not on it any more.
        double[] off = along(0.31, 3000);
        h.fix(off[0], off[1], 90f, 90f);
        assertFalse(tracked.get(tracked.size() - 1).hasIndex());
        h.await(() -> h.service.mapManager.getRoute() != first, 15000);

        // The new route was asked for from the fix off the route, to the rest of the route.
        RouteRequest asked = null;
        for (Message2 message : h.server.received) {
            if (message instanceof RouteDclRequest) {
                asked = new RouteRequest(message.body.valueAt(0).getBag("route.dcl"));
            }
        }
        assertEquals(Boolean.TRUE, asked.recompute);
        assertEquals(Integer.valueOf(1), asked.userLocationIndex);
        assertEquals(off[1], asked.userLocation.getLast().location.getLongitude(), 1e-4);
        RouteDefinition rerouted = h.service.mapManager.getRoute();
        assertEquals(off[1], rerouted.definition.routePoints.landmarks[0].getLongitude(), 1e-4);
        h.close();
    }

    @Test
    public void aFixSnapsOnlyCloseToTheRouteAndInItsDirection() throws Exception {
        RouteHarness h = new RouteHarness().register();
        AbstractMapController controller = guide(h);
        RouteDefinition route = h.service.mapManager.getRoute();
        Snapper snapper = new Snapper();
        // Within 60 m of the route a fix snaps to it; farther it does not, and its distance
        // from the route is measured only within 300 m.
        SnapResult near = snapper.createResult(route, fix(along(0.5, 40), BEARING));
        assertTrue(near.snappingSucceeded);
        assertEquals(38, near.realDistance, 3);
        SnapResult beside = snapper.createResult(route, fix(along(0.5, 150), BEARING));
        assertFalse(beside.snappingSucceeded);
        assertEquals(143, beside.realDistance, 5);
        SnapResult past = snapper.createResult(route, fix(along(1 + 250 / 253200.0, 0), BEARING));
        assertFalse(past.snappingSucceeded);
        assertEquals(250, past.realDistance, 10);
        SnapResult farPast = snapper.createResult(route, fix(along(1 + 400 / 253200.0, 0), BEARING));
        assertFalse(farPast.snappingSucceeded);
        assertEquals(Double.MAX_VALUE, farPast.realDistance, 0);
        // Driving the other way on the route is flagged.
        assertTrue(snapper.createResult(route, fix(along(0.5, 0), BEARING - 180)).wrongDirection);
        h.close();
    }

    static LocationInfo fix(double[] at, float course) {
        return new LocationInfo(new FixedPoint2(at[0], at[1]), 25f, course, null, null, 5f, null, null, LocationInfo.Provider.GPS);
    }
}
