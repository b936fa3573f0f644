/*
 * Robolectric tests of route guidance: a RouteHarness registers a user, feeds GPS fixes through
 * h.fix and records what the server receives. along and westOfKrakow compute points on straight
 * lines with known geometry, so each fix's expected distance left can be worked out in advance.
 * Tests plan or drive a route, feed fixes, and then read the controller's pointHistory, the spoken
 * phrases and the route requests. One test rewrites the server's replies with turnBackAtTheEnd
 * before driving. Every test closes its harness at the end, and endProcess also runs after each
 * test.
 */
package com.welrira.ui.controller;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.drive.DriveHarness;
import com.welrira.jobs.SignedInHarness;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.core.VoiceSampleStore;
import com.welrira.services.map.MapLevel;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.activity.menus.fragments.TripPlannerTest;
import com.welrira.ui.location.snapping.SnapResult;
import com.welrira.ui.location.snapping.Snapper;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Turn-by-turn guidance along a route: Wrocław to Prague planned in the planner and
 * navigated on the map screen, with GPS fixes along the stand-in server's straight route;
 * snapping to the route, the distance left, leaving the route and re-routing.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
    /**
     * Latitude and longitude in degrees; the second line's endpoints are the same pair for Prague.
     */
    static final double[] WROCLAW = {51.1079, 17.0385};
    static final double[] PRAGUE = {50.0755, 14.4378};
    /** The route's heading, in degrees from north. */
    public static final float BEARING = 237f;
    /** The route's length, in km. */
    static final double LENGTH = 218.3;

    /**
     * Runs after every test, including one that fails before it reaches h.close.
     */
    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The point at the given share of the way from Wrocław to Prague, the metres right of the route. */
    public static double[] along(double share, double metres) {
        // Interpolates latitude and longitude linearly, so share 0 is Wrocław and share 1 is
        // Prague; shares above 1 go past Prague.
        double lat = WROCLAW[0] + share * (PRAGUE[0] - WROCLAW[0]);
        double lon = WROCLAW[1] + share * (PRAGUE[1] - WROCLAW[1]);
        double north = PRAGUE[0] - WROCLAW[0];
        // The east difference is scaled by cos(latitude) so that both components are in comparable
        // degree units at this point.
        double east = (PRAGUE[1] - WROCLAW[1]) * Math.cos(Math.toRadians(lat));
        // Converts the length to metres at 111320 m per degree. At share 0.5 (latitude about
        // 50.59°) north is about -1.032 and east about -1.651, which gives about 217 km.
        double length = Math.hypot(north, east) * 111320.0;
        // Moves the given metres along the clockwise perpendicular (-east, north), which is to the
        // right of the south-west heading, and turns the east part back into longitude. For
        // example, 20 m moves latitude by about +0.00015°.
        return new double[]{lat - metres * east / length, lon + metres * north / length / Math.cos(Math.toRadians(lat))};
    }

    /** Wrocław to Prague planned and navigated: the map, which offers the routes to choose from. */
    public static MapViewActivity plan(RouteHarness h) throws Exception {
        // A fix at Wrocław at speed 0 and heading along the route, so the planner starts from the
        // user.
        h.fix(WROCLAW[0], WROCLAW[1], 0f, BEARING);
        TripPlannerActivity planner = TripPlannerTest.open(h, WROCLAW, PRAGUE);
        planner.onComputeRouteClicked(planner.findViewById(R.id.planner_navigate_to_waypoints));
        // The planner opens the map screen, which the harness returns as the activity opened next.
        return (MapViewActivity) h.opened(planner);
    }

    /** Wrocław to Prague navigated on the first route offered: the map once it is in. */
    public static MapViewActivity navigate(RouteHarness h) throws Exception {
        MapViewActivity map = plan(h);
        // Takes the first of the routes the map offers.
        h.choose(map, 0);
        return map;
    }

    static double distanceLeft(AbstractMapController controller) {
        // The most recent entry in pointHistory is the distance left in km, the unit of LENGTH.
        return controller.pointHistory.getValue(controller.pointHistory.size() - 1);
    }

    static RouteRequest lastRouteAsked(RouteHarness h) {
        List<RouteDclRequest> asked = h.server.received(RouteDclRequest.class);
        // Reads the route.dcl bag of the last RouteDclRequest's first body value, so this is the
        // most recent route request.
        return new RouteRequest(asked.get(asked.size() - 1).body.valueAt(0).getBag("route.dcl"));
    }

    @Test
    public void drivingThePlannedRouteCountsDownTheDistanceLeftAndLeavingItReroutes() throws Exception {
        RouteHarness h = new RouteHarness().register();
        h.fix(WROCLAW[0], WROCLAW[1], 0f, BEARING);
        MapViewActivity map = h.drive("Prague");
        AbstractMapController controller = h.service.mapController;
        // The route's live routes (0x010053) come from the server and replace it.
        h.await(() -> h.service.mapManager.navigationService.getAlternatives() != null, 15000);
        final RouteDefinition first = h.service.mapManager.getRoute();
        // The server's route must match LENGTH to within 0.5 km.
        assertEquals(LENGTH, first.definition.getDistance(), 0.5);
        // Each fix 20 m beside the route is snapped to it; the map shows the distance left.
        for (double share : new double[]{0.2, 0.5}) {
            double[] at = along(share, 20);
            h.fix(at[0], at[1], 90f, BEARING);
            // For example, at share 0.2 the expected value is 218.3 × 0.8 = 174.64 km, within 3
            // km.
            assertEquals(LENGTH * (1 - share), distanceLeft(controller), 3);
        }
        assertTrue(SignedInHarness.texts(map.getWindow().getDecorView()).contains("108 km\n"));
        // The map's tiles along the way ahead are fetched at the level of the map's zoom.
        final byte level = MapLevel.forZoom(controller.mapDisplayModel.activeZoom().getZoom()).id;
        // The tile code of a point at 60 %, which lies ahead of the last fix at 50 %.
        final int ahead = TileId.tileOfPoint(level, new FixedPointLocation(along(0.6, 0)[0], along(0.6, 0)[1])).code;
        // Polls every MapTilesRequest received until one asks for that level and that code.
        h.await(() -> {
            for (MapTilesRequest tiles : h.server.received(MapTilesRequest.class)) {
                if (tiles.getTileLevel() == level && IntStream.of(tiles.getTileCodes()).anyMatch(code -> code == ahead)) {
                    return true;
                }
            }
            return false;
        }, 10000);

        // Three kilometres beside the route: a new one is asked for from there, once, and followed.
        int routes = h.server.received(RouteDclRequest.class).size();
        double[] off = along(0.51, 3000);
        // Heading 90° off the route's bearing, as if driving away from it.
        h.fix(off[0], off[1], 90f, BEARING - 90);
        // Compared by identity: the route counts as replaced once a new RouteDefinition object is
        // in place.
        h.await(() -> h.service.mapManager.getRoute() != first, 15000);
        RouteRequest asked = lastRouteAsked(h);
        assertEquals(Boolean.TRUE, asked.recompute);
        // The request starts from the last fix, the point 3 km beside the route.
        assertEquals(off[1], asked.userLocation.getLast().location.getLongitude(), 1e-4);
        RouteDefinition rerouted = h.service.mapManager.getRoute();
        // The new route also begins at that point.
        assertEquals(off[1], rerouted.definition.routePoints.landmarks[0].getLongitude(), 1e-4);
        double left = rerouted.definition.getDistance();
        // A fix a fifth of the way along the straight line from that point to Prague, so the
        // expected value is 0.8 of the new route's length.
        h.fix(off[0] + 0.2 * (PRAGUE[0] - off[0]), off[1] + 0.2 * (PRAGUE[1] - off[1]), 90f, BEARING);
        assertEquals(0.8 * left, distanceLeft(controller), 3);
        // Driving on the new route must not ask for another one.
        assertEquals(routes + 1, h.server.received(RouteDclRequest.class).size());
        // The map menu's "Manoeuvres" lists the route of the server's route type, to Prague.
        map.onCommand(Command.SHOW_MANOUVRES);
        String manoeuvres = SignedInHarness.texts(h.opened(map).getWindow().getDecorView());
        assertTrue(manoeuvres.contains("Fastest\n") && manoeuvres.contains("\nPrague\n"));
        h.close();
    }

    /** The point the given km west of Kraków's centre. */
    static double[] westOfKrakow(double km) {
        // One degree of latitude is about 111.32 km, and longitude degrees shrink by cos(50.0614°)
        // ≈ 0.6415. For example, 1.2 km west is about 0.0168° of longitude.
        return new double[]{50.0614, 19.9366 - km / (111.32 * Math.cos(Math.toRadians(50.0614)))};
    }

    @Test
    public void theSearchedPlaceIsGuidedToWithTheDistancesLeftAndArrivedAt() throws Exception {
        RouteHarness h = new RouteHarness().register();
        List<String> speaker = DriveHarness.speaker();
        // 1.2 km west of Kraków's centre the user searches for Kraków and drives there, east.
        double[] start = westOfKrakow(1.2);
        // Starts at rest, heading east toward the centre.
        h.fix(start[0], start[1], 0f, 90f);
        MapViewActivity map = h.drive("Kraków");
        // Counted so the test can show that arriving asks for no new route.
        int asked = h.server.received(RouteDclRequest.class).size();
        // The voice of the phone's language has its phrases (the configuration's pack).
        h.await(() -> new File(VoiceSampleStore.voiceFile(h.app.app.getFilesDir(), "anna"), "arrival.mp3").exists(), 10000);
        // At 54 km/h, 4 s before 1 km, 500 m and 300 m are left, then 60 m and 30 m.
        for (double km : new double[]{1.06, 0.56, 0.36, 0.06, 0.03}) {
            double[] at = westOfKrakow(km);
            h.fix(at[0], at[1], 54f, 90f);
            // Each fix must leave the distance within 5 m of the intended value.
            assertEquals(km, distanceLeft(h.service.mapController), 0.005);
        }
        // 60 m and 30 m produce only the single arrival phrase.
        assertEquals(Arrays.asList("1000 destination pause", "500 destination pause", "300 destination pause", "arrival pause"), speaker);
        assertEquals(asked, h.server.received(RouteDclRequest.class).size());
        // The arrival panel is up on the map, which stays open.
        assertTrue(map.findViewById(R.id.finish).isShown());
        assertFalse(map.isFinishing());
        h.close();
    }

    /** Adds to the route, and to each route a reply holds, a turn back (descent 255) at its end. */
    static void turnBackAtTheEnd(PropertyBag bag) {
        // A reply bag holding current.route is handled by recursing into that route and into each
        // of its live routes.
        if (bag.containsKey("current.route")) {
            turnBackAtTheEnd(bag.getBag("current.route"));
            for (PropertyBag live : bag.getBags("live.routes")) {
                turnBackAtTheEnd(live);
            }
            return;
        }
        // A route without navigation cues is left unchanged.
        PropertyBag[] cues = bag.getBags("navigation");
        if (cues == null) {
            return;
        }
        PropertyBag end = cues[cues.length - 1];
        PropertyBag turn = new PropertyBag();
        turn.putByte("turn", (byte) 4);
        turn.putByte("descent", (byte) 255);
        PropertyBag cue = new PropertyBag();
        // The new cue copies the last cue's index and distance, so it sits at the route's end.
        cue.putInt("index", end.getInt("index"));
        cue.putFloat("distance", end.getFloat("distance"));
        cue.putShort("type", (short) 1);
        cue.putBag("data", turn);
        // Inserts the cue just before the last one: for example, cues [a, b, c] become [a, b, cue,
        // c].
        PropertyBag[] withTurn = Arrays.copyOf(cues, cues.length + 1);
        withTurn[cues.length - 1] = cue;
        withTurn[cues.length] = end;
        bag.putObject("navigation", withTurn);
    }

    @Test
    public void aManoeuvreOfDescent255IsSpokenAsTheDestination() throws Exception {
        RouteHarness h = new RouteHarness().register();
        List<String> speaker = DriveHarness.speaker();
        // The server's routes (and their live routes) end with a manoeuvre of descent 255, which
        // the byte carries as -1.
        ServerTap.Rewrite turnBack = (request, reply) -> {
            // Applies the change to every value in the reply's body.
            for (int i = 0; i < reply.body.size(); i++) {
                turnBackAtTheEnd(reply.body.valueAt(i));
            }
        };
        // The same rewrite applies to replies to both of these request codes.
        h.server.rewrite(65543, turnBack);
        h.server.rewrite(65619, turnBack);
        double[] start = westOfKrakow(1.2);
        h.fix(start[0], start[1], 0f, 90f);
        h.drive("Kraków");
        h.await(() -> new File(VoiceSampleStore.voiceFile(h.app.app.getFilesDir(), "anna"), "arrival.mp3").exists(), 10000);
        // At 54 km/h, 4 s before 500 m are left: the destination at the roundabout, not a turn.
        double[] at = westOfKrakow(0.56);
        h.fix(at[0], at[1], 54f, 90f);
        // Waits for the first phrase before checking that it is the only one.
        h.await(() -> !speaker.isEmpty(), 5000);
        assertEquals(Arrays.asList("500 roundabout destination pause"), speaker);
        h.close();
    }

    @Test
    public void theMapLeftAndOpenedAgainGoesOnGuidingAndTakesTheNextRoute() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = navigate(h);
        AbstractMapController controller = h.service.mapController;
        final RouteDefinition first = h.service.mapManager.getRoute();
        // The user switches to another app and back.
        h.screen.pause().stop();
        h.app.pump(1000);
        h.screen.restart().resume();
        h.app.pump(1000);
        double[] at = along(0.2, 20);
        h.fix(at[0], at[1], 90f, BEARING);
        // Guidance continues after the restart: 80 % of LENGTH is left.
        assertEquals(LENGTH * 0.8, distanceLeft(controller), 3);
        // The map is where the user is.
        assertEquals(at[0], map.getReference().location.getLocation().getLatitude(), 1e-3);
        double[] off = along(0.21, 3000);
        h.fix(off[0], off[1], 90f, BEARING - 90);
        // Leaving the route still gets a new one after the restart.
        h.await(() -> h.service.mapManager.getRoute() != first, 15000);
        h.close();
    }

    @Test
    public void aFixSnapsOnlyCloseToTheRouteAndInItsDirection() throws Exception {
        RouteHarness h = new RouteHarness().register();
        navigate(h);
        RouteDefinition route = h.service.mapManager.getRoute();
        // A new Snapper is used directly on the current route, apart from the app's own snapping.
        Snapper snapper = new Snapper();
        // Within 60 m of the route a fix snaps to it; farther it does not, and its distance
        // from the route is measured only within 300 m.
        SnapResult near = snapper.createResult(route, fix(along(0.5, 40), BEARING));
        assertTrue(near.snappingSucceeded);
        assertEquals(40, near.realDistance, 3);
        SnapResult beside = snapper.createResult(route, fix(along(0.5, 150), BEARING));
        assertFalse(beside.snappingSucceeded);
        assertEquals(150, beside.realDistance, 5);
        // 0.25 km of the route length past the end puts the fix 250 m beyond Prague.
        SnapResult past = snapper.createResult(route, fix(along(1 + 0.25 / LENGTH, 0), BEARING));
        assertFalse(past.snappingSucceeded);
        assertEquals(250, past.realDistance, 10);
        // At 400 m past the end, outside the 300 m limit, realDistance is Double.MAX_VALUE.
        SnapResult farPast = snapper.createResult(route, fix(along(1 + 0.4 / LENGTH, 0), BEARING));
        assertFalse(farPast.snappingSucceeded);
        assertEquals(Double.MAX_VALUE, farPast.realDistance, 0);
        // Driving the other way on the route is flagged.
        assertTrue(snapper.createResult(route, fix(along(0.5, 0), BEARING - 180)).wrongDirection);
        h.close();
    }

    /**
     * Builds a GPS LocationInfo at the point with the given course; every other argument is the
     * same for each snap check.
     */
    static LocationInfo fix(double[] at, float course) {
        return new LocationInfo(new FixedPointLocation(at[0], at[1]), 25f, course, null, null, 5f, null, null, LocationInfo.Provider.GPS);
    }
}
