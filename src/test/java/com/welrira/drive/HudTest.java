/*
 * Opens the head-up display from a route being driven, checks that it follows each fix, then
 * checks that the map keeps guiding after back. Positions come from GuidanceTest.along as a share
 * of the Wrocław–Prague route, and the speed goes straight to RouteHarness.fix. The after hook
 * ends the process because Robolectric keeps static state between tests.
 */
package com.welrira.drive;

import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.routing.RouteHarness;
import com.welrira.ui.activity.map.HUDActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.controller.GuidanceTest;
import com.welrira.ui.model.NavigationStateModel;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The HUD (windscreen reflection mode) opened from the map screen while driving a route. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** A fix the share of the way from Wrocław to Prague, at the speed (km/h). */
    private static void drive(RouteHarness h, double share, float speed) throws Exception {
        double[] at = GuidanceTest.along(share, 0);
        h.fix(at[0], at[1], speed, GuidanceTest.BEARING);
    }

    @Test
    public void theHudOpenedFromTheMapFollowsTheDrive() throws Exception {
        RouteHarness h = new RouteHarness().register();
        // A standing fix at the route's start before the route is asked for, so the route is
        // planned from there.
        drive(h, 0, 0f);
        MapViewActivity map = h.drive("Prague");
        map.onCommand(Command.HUD);
        // The HUD covers the map, which is stopped under it; each fix shows its speed and the
        // distance left to the destination.
        HUDActivity hud = h.flow.until(HUDActivity.class, 5000);
        drive(h, 0.1, 108f);
        // The shown speed is the fix's speed unchanged, 108, in km/h.
        assertEquals("108", ((TextView) hud.findViewById(R.id.speed_value)).getText().toString());
        assertEquals("km/h", ((TextView) hud.findViewById(R.id.speed_unit)).getText().toString());
        // Each further tenth of the route takes about 21 km off the distance left: 193, then 172,
        // then 151.2 on the map.
        assertEquals("193 km", ((TextView) hud.findViewById(R.id.maneuver_distance)).getText().toString());
        drive(h, 0.2, 90f);
        assertEquals("90", ((TextView) hud.findViewById(R.id.speed_value)).getText().toString());
        assertEquals("172 km", ((TextView) hud.findViewById(R.id.maneuver_distance)).getText().toString());
        // Back on the map, it goes on guiding.
        hud.onBackPressed();
        assertEquals(map, h.flow.until(MapViewActivity.class, 5000));
        drive(h, 0.3, 90f);
        NavigationStateModel left = h.service.mapController.getHistory();
        // The last entry of the map controller's history is the distance left in km, checked to
        // within 0.1.
        assertEquals(151.2, left.getValue(left.size() - 1), 0.1);
        h.close();
    }
}
