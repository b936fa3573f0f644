package com.welrira.services.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.stats.HistoryEntry;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.net.protocol.request.LiveRoutesRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.controller.GuidanceTest;
import com.welrira.ui.model.NavigationStateModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Computing a route: a welrira://navigate link from another app or the planner opens the
 * map, which downloads the routes from where the user is (MapManager.startRouteJob,
 * TripDownloadJob), offers them to choose from (AlternativesOverlay) and follows the one picked,
 * with the live routes asked for it (LiveRoutesRequester); the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDownloadTest {

    /**
     * Runs after every test, also one that failed before reaching h.close(), so the next test
     * starts in a new process state.
     */
    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The map screen's start of a route download (MapViewActivity.tryStartNavigation). */
    static boolean download(MapManager map, RouteRequest request) {
        // setRoute must come first, because startRouteJob is handed map.getCurrentRoute() and so
        // downloads whatever request was just set. The result is false when the job can't start,
        // as without a fix in noRouteIsAskedForWithoutAFix. It is true once the job is started,
        // even for a request the server later refuses.
        map.setRoute(request);
        return map.startRouteJob(map.getCurrentRoute(), "Kraków", null, false);
    }

    /** The link opened as another app opens it, followed through the main menu to the map. */
    static MapViewActivity openLink(final RouteHarness h, String link) throws Exception {
        // Waits up to 15 s for the handler to start its next screen, which h.opened then brings up
        // as the menu.
        final Activity handler = h.open(IntentsHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        h.await(() -> shadowOf(handler).peekNextStartedActivity() != null, 15000);
        final Activity menu = h.opened(handler);
        // The main menu goes on to the map (over its own tutorial).
        final Intent[] map = new Intent[1];
        h.await(() -> {
            // getNextStartedActivity consumes each started intent, so every poll looks at the next
            // one and intents for other screens are skipped. The one-element array carries the map
            // intent out of the lambda, which can only capture effectively final locals.
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (started != null && MapViewActivity.class.getName().equals(started.getComponent().getClassName())) {
                map[0] = started;
            }
            return map[0] != null;
        }, 15000);
        return h.open(MapViewActivity.class, map[0]);
    }

    @Test
    public void aNavigateLinkDownloadsTheRouteFromTheUserAndTheFirstFixSnapsToIt() throws Exception {
        RouteHarness h = new RouteHarness().register();
        final MapManager map = h.service.mapManager;
        h.fix(52.2297, 21.0122, 0f, 0f);
        h.choose(openLink(h, "welrira://navigate?lat=50.0614&lon=19.9366&type=1"), 0);
        // The map showed the routes without an error, the route named from where the user is.
        assertFalse(ShadowToast.showedToast(h.app.app.getString(com.welrira.Orange.R.string.internal_error)));
        // The link carries only the destination, so the start of the route's name comes from the
        // fix's place.
        assertTrue(map.getRoute().routeSummary.name.startsWith("Warsaw - "));

        // The server was asked from the user's fix in Warsaw.
        RouteRequest asked = new RouteRequest(h.server.request(RouteDclRequest.class).body.valueAt(0).getBag("route.dcl"));
        GeoLocation from = asked.userLocation.getLast().location;
        assertEquals(52.2297, from.getLatitude(), 1e-4);
        assertEquals(21.0122, from.getLongitude(), 1e-4);
        // The route goes to Kraków, 253 km away, and is kept on disk with its declaration.
        RouteDefinition route = map.getRoute();
        assertEquals(253.2, route.definition.getDistance(), 0.5);
        GeoLocation to = route.waypoints.get(route.waypoints.size() - 1).getLocation();
        assertEquals(50.0614, to.getLatitude(), 1e-4);
        // Both the file keyed by the route token's hex and the 'decl' file must exist in the
        // route's section.
        assertTrue(map.routeRepository.getRouteFile(route.sectionId, route.definition.getRouteTokenHex()).exists());
        assertTrue(map.routeRepository.getRouteFile(route.sectionId, "decl").exists());
        // The trip is kept in the route history, from Warsaw to Kraków.
        h.await(() -> h.service.settingsManager.routeHistory.history.iterator().hasNext(), 5000);
        HistoryEntry trip = h.service.settingsManager.routeHistory.history.iterator().next();
        assertEquals(52.2297, trip.getLocation().getLatitude(), 1e-4);
        assertEquals(50.0614, trip.getRoute().getLocation().getLatitude(), 1e-4);
        // The first fix on the way, a fifth of it on, is snapped: four fifths are left.
        h.fix(52.2297 + 0.2 * (50.0614 - 52.2297), 21.0122 + 0.2 * (19.9366 - 21.0122), 90f, 197f);
        NavigationStateModel left = h.service.mapController.getHistory();
        assertEquals(0.8 * 253.2, left.getValue(left.size() - 1), 1.5);
        h.close();
    }

    @Test
    public void theRouteFollowedGetsTheServersLiveRoutesFromTheUser() throws Exception {
        RouteHarness h = new RouteHarness().register();
        h.fix(52.2297, 21.0122, 0f, 0f);
        RouteDefinition followed = h.choose(openLink(h, "welrira://navigate?lat=50.0614&lon=19.9366&type=1"), 0);
        // The route came with its live routes not computed: the app asks for them for this route
        // and installs the server's two, from the user's fix in Warsaw to Kraków, as the
        // navigator's alternatives; the route followed stays the same.
        h.await(() -> h.service.mapManager.navigationService.getAlternatives() != null, 15000);
        RouteAlternatives live = h.service.mapManager.navigationService.getAlternatives();
        // The token the LiveRoutesRequest carried must be the followed route's own routeInfo.
        assertEquals(followed.routeInfo, new RouteToken(h.server.request(LiveRoutesRequest.class).body.valueAt(0).getBag("route.token")));
        assertEquals(2, live.standardRoutes.size());
        // Index 1 starts at the fix in Warsaw and is longer than 260 km, while index 0 matches the
        // 253.2 km route followed.
        assertEquals(52.2297, live.standardRoutes.get(1).data.routePoints.landmarks[0].getLatitude(), 1e-4);
        assertEquals(253.2, live.standardRoutes.get(0).data.getDistance(), 0.5);
        assertTrue(live.standardRoutes.get(1).data.getDistance() > 260);
        // Installing the alternatives must leave the current route's routeInfo unchanged.
        assertEquals(followed.routeInfo, h.service.mapManager.getRoute().routeInfo);
        h.close();
    }

    @Test
    public void thePlannerOffersADetourAndGuidanceFollowsTheRoutePicked() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = GuidanceTest.plan(h);
        // The user picks the second route the map offers: the server's detour, not the straight 218 km.
        RouteDefinition picked = h.choose(map, 1);
        assertEquals(244.5, picked.definition.getDistance(), 0.5);
        // Halfway to the detour's corner, 20 km off the straight route: the fix is snapped to the
        // detour, which guidance goes on following.
        h.fix(51.1099, 16.2851, 90f, 270f);
        NavigationStateModel left = h.service.mapController.getHistory();
        assertEquals(191.9, left.getValue(left.size() - 1), 1.5);
        assertSame(picked, h.service.mapManager.getRoute());
        h.close();
    }

    @Test
    public void noRouteIsAskedForWithoutAFix() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapManager map = h.service.mapManager;
        // The screen shows the GPS hint and tries again later.
        assertFalse(download(map, h.navigateTo(50.0614, 19.9366)));
        // Pumps a second of the main loop so that any retry would have had time to send a request
        // before the checks.
        h.app.pump(1000);
        assertNull(h.server.request(RouteDclRequest.class));
        assertNull(map.getRoute());
        h.close();
    }

    @Test
    public void aRouteAskedBeforeTheFirstFixIsDownloadedOnceItComesAlsoAfterTheMapWasLeft() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = openLink(h, "welrira://navigate?lat=50.0614&lon=19.9366&type=1");
        // No fix yet: the map shows the GPS hint; the user leaves it and comes back.
        h.screen.pause().stop();
        h.screen.restart().start().resume();
        h.app.pump(500);
        // The fix comes: the map's next try downloads the routes to choose from.
        h.fix(52.2297, 21.0122, 0f, 0f);
        h.choose(map, 0);
        h.close();
    }

    @Test
    public void aRefusedRouteIsToldAndTheNextRouteIsStillDownloaded() throws Exception {
        RouteHarness h = new RouteHarness().register();
        final MapManager map = h.service.mapManager;
        final MapViewActivity screen = h.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(h.app.app));
        // A route of one point, not from the user: the server refuses it and the map says why.
        RouteRequest onePoint = new RouteBuilder(new PointArray(new Waypoint[]{RouteHarness.point(50.0614, 19.9366)}), 1).build();
        assertTrue(download(map, onePoint));
        // The refusal is shown as a dialog fragment tagged service_error_dialog, and its text is
        // read from the platform's android.R.id.message view.
        h.await(() -> screen.getSupportFragmentManager().findFragmentByTag("service_error_dialog") != null, 10000);
        AlertDialog told = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("service_error_dialog")).getDialog();
        assertEquals("Too few points for a route", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertNull(map.getRoute());
        // The next route waits until the user has read it.
        h.fix(52.2297, 21.0122, 0f, 0f);
        // This download is accepted, yet a second later no route is set. It is held while the
        // error dialog is open and goes on once the dialog's positive button is clicked, which
        // h.choose below then sees.
        assertTrue(download(map, h.navigateTo(50.0614, 19.9366)));
        h.app.pump(1000);
        assertNull(map.getRoute());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.choose(screen, 0);
        h.close();
    }
}
