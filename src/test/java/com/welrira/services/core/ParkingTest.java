package com.welrira.services.core;

import android.view.View;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.request.RouteLocationRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.map.MapManager;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.navigator.ParkingLocationManager;
import com.welrira.ui.navigator.SaveParkingLocationType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 19, parking: the car parks near the destination the map asks the server for when a route
 * arrives (NearbyCarParksRequester, ObjectJob, RouteLocationRequest), and the parking spot the
 * user saves, shown on the main menu until cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** A car park as the server describes one: a place with the walk to the destination. */
    static PropertyBag carPark(String name, double lat, double lon, double distanceKm, float walkSeconds) {
        PropertyBag item = new PropertyBag();
        item.putString("type", "place");
        item.putString("name", name);
        PropertyBag result = new PropertyBag();
        result.putBag("super", item);
        result.putBag("location", new Position(new FixedPoint2(lat, lon)).toBag());
        result.putDouble("distance", distanceKm);
        PropertyBag place = new PropertyBag();
        place.putBag("super", result);
        place.putShort("place.type", (short) 1);
        place.putString("description", name);
        place.putLong("id", 7L);
        place.putInt("category", 3);
        place.putBoolean("bold.font", false);
        place.putBoolean("highlight", false);
        PropertyBag parking = new PropertyBag();
        parking.putBag("super", place);
        parking.putFloat("tr.time", walkSeconds);
        return parking;
    }

    @Test
    public void carParksNearTheDestinationReachTheMap() throws Exception {
        RouteHarness h = new RouteHarness().register();
        PropertyBag answer = new PropertyBag();
        answer.putObject("parkings", new PropertyBag[]{carPark("Parking Wawel", 50.0540, 19.9350, 0.8, 600f)});
        h.server.answer(0x10037, answer);
        final MapManager map = h.service.mapManager;
        map.releaseWorkers();
        h.fix(52.2297, 21.0122, 0f, 0f);
        map.setRoute(h.route(52.2297, 21.0122, 50.0614, 19.9366));
        map.startRouteJob(map.getCurrentRoute(), "Kraków", null, false);
        h.await(() -> h.server.request(RouteLocationRequest.class) != null, 15000);

        // The map asked for the car parks at the route's destination.
        RouteDefinition route = map.getRoute();
        PropertyBag asked = h.server.request(RouteLocationRequest.class).body.valueAt(0);
        FavoriteLocation destination = new FavoriteLocation(asked.getBag("destination"));
        assertEquals(50.0614, destination.location.getLocation().getLatitude(), 1e-4);
        assertEquals(route.definition.routeToken, new HashObject(asked.getBag("route.token")));
        // The answer is kept for the route: the car park list the map shows.
        final List<NearbyCarParks> shown = new ArrayList<NearbyCarParks>();
        h.await(() -> {
            shown.clear();
            return h.service.nearbyCarParksRequester.request(route, new BaseRequester.DataListener<NearbyCarParks>() {
                @Override
                public void onDataUpdated(NearbyCarParks data) {
                    shown.add(data);
                }

                @Override
                public void onDataReceived(NearbyCarParks data) {
                }
            });
        }, 10000);
        assertEquals(1, shown.get(0).carParks.size());
        assertEquals("Parking Wawel", shown.get(0).carParks.get(0).title);
        assertEquals("800 m", shown.get(0).carParks.get(0).detail);
        h.close();
    }

    @Test
    public void theSavedParkingSpotShowsOnTheMainMenuUntilCleared() throws Exception {
        RouteHarness h = new RouteHarness().register();
        // What the map's save-parking dialog does.
        h.service.parkingLocationManager.saveParkingLocation("2", "B5", SaveParkingLocationType.MAP_MENU);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        h.app.pump(1000);
        View strip = menu.findViewById(R.id.parking_location);
        TextView text = menu.findViewById(R.id.parking_location_level_and_spot);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Level 2, Spot B5", text.getText().toString());
        // It is kept for the next start.
        assertEquals("B5", new ParkingLocationManager(h.service.settingsStore).getSubtitle());
        // The strip's close button forgets it.
        menu.findViewById(R.id.parking_location_close_button).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals("", new ParkingLocationManager(h.service.settingsStore).getTitle());
        h.close();
    }
}
