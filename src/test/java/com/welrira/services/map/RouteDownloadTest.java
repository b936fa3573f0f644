package com.welrira.services.map;

import com.welrira.AppHarness;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 16, computing a route and picking an alternative: the map screen's route download
 * (MapManager.startRouteJob, TripDownloadJob) from where the user is to the destination, the
 * alternatives store and the route the navigator then follows; the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDownloadTest {

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The map screen's start of a route download (MapViewActivity.tryStartNavigation). */
    static boolean download(MapManager map, RouteRequest request) {
        map.setRoute(request);
        return map.startRouteJob(map.getCurrentRoute(), "Kraków", null, false);
    }

    @Test
    public void navigatingToAPointDownloadsTheRouteFromTheUser() throws Exception {
        RouteHarness h = new RouteHarness().register();
        final MapManager map = h.service.mapManager;
        map.releaseWorkers();
        h.fix(52.2297, 21.0122, 0f, 0f);
        assertTrue(download(map, h.navigateTo(50.0614, 19.9366)));
        h.await(() -> map.getRoute() != null, 15000);

        // The server was asked from the user's fix in Warsaw.
        RouteRequest asked = new RouteRequest(h.server.request(RouteDclRequest.class).body.valueAt(0).getBag("route.dcl"));
        GeoLocation from = asked.userLocation.getLast().location;
        assertEquals(52.2297, from.getLatitude(), 1e-4);
        assertEquals(21.0122, from.getLongitude(), 1e-4);
        // The only alternative is taken: the navigator follows it to Kraków, 253 km away.
        RouteDefinition route = map.getRoute();
        assertEquals(253.2, route.definition.getDistance(), 0.5);
        GeoLocation to = route.waypoints.get(route.waypoints.size() - 1).getLocation();
        assertEquals(50.0614, to.getLatitude(), 1e-4);
        // The chosen alternative is kept on disk with its declaration.
        assertTrue(map.routeRepository.getRouteFile(route.sectionId, route.definition.getRouteTokenHex()).exists());
        assertTrue(map.routeRepository.getRouteFile(route.sectionId, "decl").exists());
        h.close();
    }

    @Test
    public void noRouteIsAskedForWithoutAFix() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapManager map = h.service.mapManager;
        map.releaseWorkers();
        // The screen shows the GPS hint and tries again later.
        assertFalse(download(map, h.navigateTo(50.0614, 19.9366)));
        h.app.pump(1000);
        assertNull(h.server.request(RouteDclRequest.class));
        assertNull(map.getRoute());
        h.close();
    }

    @Test
    public void aRefusedRouteHoldsTheMapJobsUntilTheMapReleasesThem() throws Exception {
        RouteHarness h = new RouteHarness().register();
        final MapManager map = h.service.mapManager;
        map.releaseWorkers();
        // A route of one point, not from the user: the server refuses it.
        RouteRequest onePoint = new RouteBuilder(new PointArray(new Waypoint[]{RouteHarness.point(50.0614, 19.9366)}), 1).build();
        assertTrue(download(map, onePoint));
        h.await(() -> map.worker.lockType == MapWorker.LockType.TRIP, 10000);
        assertNull(map.getRoute());
        // The next route waits until the map screen releases the jobs, then it is downloaded.
        h.fix(52.2297, 21.0122, 0f, 0f);
        assertTrue(download(map, h.navigateTo(50.0614, 19.9366)));
        h.app.pump(1000);
        assertNull(map.getRoute());
        map.releaseWorkers();
        h.await(() -> map.getRoute() != null, 15000);
        h.close();
    }
}
