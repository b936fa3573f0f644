/*
 * Checks jam bypasses and traffic display with RouteHarness. A guided route plus a fix lets the
 * map screen's distance choice go through MapManager's reroute, and lastRouteAsked rebuilds that
 * request from the server's received packets. The traffic screen is driven by list clicks and read
 * from its adapter. The traffic switch is checked without a GL thread: trafficLayerDrawn pulls the
 * map's queued drawing tasks out by reflection through field and replays them on a recording
 * proxy. Each test closes its harness, and endProcess clears the process after it.
 */
package com.welrira.ui.activity.menus;

import android.widget.ListView;

import com.welrira.AppHarness;
import com.welrira.model.storage.PropertyBag;
import com.welrira.opengl.MapRendererControls;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.TwitterTrafficRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.controller.GuidanceTest;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.utils.listitems.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Traffic information and jam avoidance: the bypass the map screen asks for when the user
 * picks a distance in the bypass-the-jam dialog (MapManager.rerouteFromCurrent), and the traffic
 * screen's messages for the chosen city (TwitterTrafficJob, TwitterTrafficRequest).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    /**
     * Latitude then longitude, the order h.fix takes them in.
     */
    static final double[] WARSAW = {52.2297, 21.0122};
    static final double[] KRAKOW = {50.0614, 19.9366};

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /**
     * Scans every packet the server received, in order, and keeps the last RouteDclRequest,
     * rebuilt from the 'route.dcl' bag of its first body value. It returns null if none was sent.
     */
    static RouteRequest lastRouteAsked(RouteHarness h) {
        RouteRequest asked = null;
        for (Packet message : h.server.received) {
            if (message instanceof RouteDclRequest) {
                asked = new RouteRequest(message.body.valueAt(0).getBag("route.dcl"));
            }
        }
        return asked;
    }

    @Test
    public void bypassingAJamAsksForARouteAroundTheNextKilometres() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity screen = GuidanceTest.navigate(h);
        final MapManager map = h.service.mapManager;
        final RouteDefinition first = map.getRoute();
        // at holds a latitude and a longitude, given to h.fix before the bypass so the reroute
        // starts from there.
        double[] at = GuidanceTest.along(0.2, 0);
        h.fix(at[0], at[1], 60f, GuidanceTest.BEARING);

        // The user picks 2 km in the bypass-the-jam dialog; the map screen passes it on.
        screen.onDistanceChosen(2f);
        // The bypass replaces the route object, so the test waits up to 15 s for getRoute() to
        // differ from first.
        h.await(() -> map.getRoute() != first, 15000);
        RouteRequest asked = lastRouteAsked(h);
        // The chosen 2 km must travel as restrictedDistance, with recompute set.
        assertEquals(Float.valueOf(2f), asked.restrictedDistance);
        assertEquals(Boolean.TRUE, asked.recompute);
        // From where the user is, on to the rest of the route.
        assertEquals(Integer.valueOf(1), asked.userLocationIndex);
        assertEquals(at[1], asked.userLocation.getLast().location.getLongitude(), 1e-4);
        assertEquals(at[1], map.getRoute().definition.routePoints.landmarks[0].getLongitude(), 1e-4);
        h.close();
    }

    @Test
    public void noBypassIsAskedWithoutARouteNorForPublicTransport() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapManager map = h.service.mapManager;
        h.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(h.app.app));
        h.fix(WARSAW[0], WARSAW[1], 0f, 197f);
        // Only a browse map is open and no route is set, so rerouteFromCurrent must return false.
        assertFalse(map.rerouteFromCurrent(2f));
        RouteRequest publicTransport = new RouteBuilder(new PointArray(new Waypoint[]{RouteHarness.point(KRAKOW[0], KRAKOW[1])}), 3)
                .setPointIndex(0).build();
        // rerouteTo must refuse the request built as publicTransport. The second of pumping then
        // shows that neither call sent a RouteDclRequest later.
        assertFalse(map.rerouteTo(publicTransport, 2f));
        h.app.pump(1000);
        assertNull(lastRouteAsked(h));
        h.close();
    }

    @Test
    public void theTrafficScreenShowsTheMessagesOfTheChosenCity() throws Exception {
        RouteHarness h = new RouteHarness().register();
        h.fix(50.05, 19.94, 0f, 0f);
        // The cities the server's configuration lists: its 17 places, Kraków the 7th.
        h.await(() -> h.service.navigationService.settings.remoteData.storage.getTwitterCities().items.length == 17, 10000);

        TwitterTrafficActivity screen = Robolectric.buildActivity(TwitterTrafficActivity.class).setup().get();
        h.await(() -> screen.adapter != null && screen.adapter.getCount() == 17, 10000);
        ListView list = screen.findViewById(android.R.id.list);
        // Position 6 is the seventh row, Kraków. The click adds that city's two messages after the
        // 17 city rows, so the count goes to 19.
        list.performItemClick(null, 6, 6);
        h.await(() -> screen.adapter.getCount() == 19, 10000);
        // The request named the chosen city and where the user is.
        PropertyBag asked = h.server.request(TwitterTrafficRequest.class).body.valueAt(0);
        // Worked: choosing the seventh city sends owner.id 7.
        assertEquals(Long.valueOf(7L), asked.getLong("owner.id"));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            shown.add(((ListItem) screen.adapter.getItem(i)).title);
        }
        assertEquals("Kraków", shown.get(6));
        // subList(17, 19) takes exactly the two rows added after the cities, in the order shown.
        assertEquals("[Kraków: traffic flows on the road to Wrocław (237 km), Kraków: traffic flows on the road to Warsaw (253 km)]",
                shown.subList(17, 19).toString());
        h.close();
    }

    /**
     * The last traffic-layer state the map's queued drawing tasks give the renderer (the map is
     * drawn on a GL thread, which Robolectric has not: the tasks wait in the map controller's
     * queue and are handed a recording renderer here).
     */
    static Boolean trafficLayerDrawn(MapViewActivity map) throws Exception {
        // Walks from uiController to its mapController, then to the renderQueue's pending list,
        // using field because these fields are not accessible from here.
        Object viewport = field(field(map, "uiController"), "mapController");
        List<?> tasks = (List<?>) field(field(viewport, "renderQueue"), "pending");
        final Boolean[] traffic = new Boolean[1];
        // The proxy returns false, 0f or 0 for boolean, float and int methods, because a handler
        // that returns null for a primitive return type makes the proxy call throw
        // NullPointerException. All other calls get null.
        MapRendererControls renderer = (MapRendererControls) Proxy.newProxyInstance(MapRendererControls.class.getClassLoader(),
                new Class<?>[]{MapRendererControls.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setTrafficEnabled")) {
                        traffic[0] = (Boolean) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) Boolean.FALSE : type == float.class ? (Object) Float.valueOf(0f)
                            : type == int.class ? (Object) Integer.valueOf(0) : null;
                });
        // RenderTask.applyTo can't be called directly from here, so it is looked up by name and
        // opened with setAccessible.
        Method applyTo = Class.forName("com.welrira.ui.glmap.RenderBridge$RenderTask").getDeclaredMethod("applyTo", MapRendererControls.class);
        applyTo.setAccessible(true);
        // Tasks are replayed in queue order, so a later setTrafficEnabled overwrites an earlier
        // one and the result is the last state. If no task makes that call, the result stays null.
        for (Object task : tasks) {
            applyTo.invoke(task, renderer);
        }
        return traffic[0];
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the loop climbs the superclasses
        // until one declares the name. It throws NoSuchFieldException once it passes Object.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void theMapsTrafficSwitchTurnsTheTrafficLayerOnAndOff() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(h.app.app)).setup().get();
        h.app.pump(500);
        // Traffic is shown by default.
        assertEquals(Boolean.TRUE, trafficLayerDrawn(map));
        map.onCommand(Command.TOGGLE_TRAFFIC);
        assertFalse(new DefaultSettingsStore(map).getBoolean(RegistryKeys.SHOW_TRAFFIC));
        // trafficLayerDrawn replays the queue as it stands at this point, so only the last state,
        // the one after the toggle, counts.
        assertEquals(Boolean.FALSE, trafficLayerDrawn(map));
        map.onCommand(Command.TOGGLE_TRAFFIC);
        assertEquals(Boolean.TRUE, trafficLayerDrawn(map));
        h.close();
    }
}
