/*
 * One end-to-end test of parking help during navigation, driven through a RouteHarness that
 * registers a client and records server requests. It starts guidance and checks the ParkingRequest
 * sent for the route's destination. It then reads the car park answer back through
 * nearbyCarParksRequester and moves the car halfway to check the manoeuvre list. Finally it saves
 * a level and spot from the map's dialog and clears them from the main menu. Each step builds on
 * the state left by the one before, so the sections cannot be reordered.
 */
package com.welrira.services.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.jobs.SignedInHarness;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.request.ParkingRequest;
import com.welrira.routing.RouteHarness;
import com.welrira.services.NearbyCarParks;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.controller.GuidanceTest;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.navigator.ParkingLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Parking: the car parks near the destination the map asks the server for when a route
 * arrives (NearbyCarParksRequester, NearbyCarParksJob, ParkingRequest); at a destination with a
 * shopping centre's car park (RouteDataController, LocationDescriptorRequest) the map offers to
 * save where the car is parked, which the main menu shows until cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    @After
    public void endProcess() {
        // Runs after the test whether it passed or failed.
        AppHarness.endProcess();
    }

    @Test
    public void carParksNearTheDestinationAreOfferedAndTheParkingSpotIsSavedThere() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = GuidanceTest.navigate(h);
        // The ParkingRequest is sent only after navigation starts, so the test waits up to 15
        // seconds for it.
        h.await(() -> h.server.request(ParkingRequest.class) != null, 15000);

        // The map asked for the car parks at the route's destination, Prague.
        final RouteDefinition route = h.service.mapManager.getRoute();
        PropertyBag asked = h.server.request(ParkingRequest.class).body.valueAt(0);
        FavoriteLocation destination = new FavoriteLocation(asked.getBag("destination"));
        assertEquals(50.0755, destination.location.getLocation().getLatitude(), 1e-4);
        // The request carries the same route token as the route being driven, which ties the
        // answer to that route.
        assertEquals(route.definition.routeToken, new RouteToken(asked.getBag("route.token")));
        // The answer is kept for the route: the car park list the map shows, nearest first.
        final List<NearbyCarParks> shown = new ArrayList<NearbyCarParks>();
        // The list is cleared on each try because earlier tries may already have added data; await
        // repeats the request until it returns true, for up to 10 seconds.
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
        assertEquals(2, shown.get(0).carParks.size());
        assertEquals("Old Town mall car park", shown.get(0).carParks.get(0).title);
        assertEquals("210 m", shown.get(0).carParks.get(0).detail);

        // Halfway there, the map menu's manoeuvre list shows the car parks and the way ahead only.
        double[] half = GuidanceTest.along(0.5, 0);
        // along(0.5, 0) gives the point halfway along the route, and the fix places the car there.
        h.fix(half[0], half[1], 90f, GuidanceTest.BEARING);
        // The map's controller is kept, because opening the manoeuvre list replaces h.screen.
        ActivityController<? extends Activity> mapScreen = h.screen;
        map.onCommand(Command.SHOW_MANOUVRES);
        ListView rows = h.opened(map).findViewById(android.R.id.list);
        // The map is paused and stopped while the list screen is in front of it.
        mapScreen.pause().stop();
        assertTrue(SignedInHarness.texts(rows).contains("\n3 min\n10 min\n"));
        // Scrolling to the last row and pumping lets the list bind the rows further down before
        // its text is read.
        rows.setSelection(rows.getCount() - 1);
        h.app.pump(250);
        String ahead = SignedInHarness.texts(rows);
        // Rows up to the destination coordinates are present and the row for 51.10790, 17.03850 is
        // not; the text is passed as the failure message.
        assertTrue(ahead, ahead.contains("50.07550, 14.43780\n02:12 / 108 km\n") && !ahead.contains("51.10790, 17.03850\n"));
        // Tears down the list screen and brings the map back, as when the user returns to it.
        h.screen.pause().stop().destroy();
        mapScreen.restart().resume();

        // The destination has a shopping centre's car park: the map offers to save the spot.
        final View save = map.findViewById(R.id.save_parking_location);
        // The save button appears only once the destination's car park is known, hence the wait.
        h.await(() -> save.getVisibility() == View.VISIBLE, 10000);
        save.performClick();
        h.app.pump(500);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag("save_parking_location_dialog")).getDialog();
        // Nothing to save until the level or the spot is typed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.parking_location_level)).setText("2");
        ((EditText) dialog.findViewById(R.id.parking_location_spot)).setText("B5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.app.pump(500);
        assertTrue(map.isFinishing());

        // The main menu shows it until its close button forgets it.
        MainMenuActivity menu = h.open(MainMenuActivity.class, null);
        View strip = menu.findViewById(R.id.parking_location);
        TextView text = menu.findViewById(R.id.parking_location_level_and_spot);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Level 2, Spot B5", text.getText().toString());
        menu.findViewById(R.id.parking_location_close_button).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        // An empty stored title shows the spot is removed from settings, not just hidden from the
        // menu.
        assertEquals("", new ParkingLocationManager(h.service.settingsStore).getTitle());
        h.close();
    }
}
