/*
 * Checks the screen-light rules against a live car route. RouteHarness registers a user,
 * dimmingMap starts a route towards Prague, and drive feeds fixes while the tests read the
 * window's screenBrightness and the settings store. The share field carries the position along the
 * route between calls: ahead jumps it and drive advances it. dimmed and the assertions read
 * NIGHT_VISION at the moment they run. The after hook closes the route, if one was made, and ends
 * the app's process so static state does not reach the next test.
 */
package com.welrira.drive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.light.BaseLightManager;
import com.welrira.light.LightIntentAction;
import com.welrira.routing.RouteHarness;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.controller.GuidanceTest;
import com.welrira.ui.mapview.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Day and night, and the screen light: the map's day/night switch, the screen dimmed
 * half a minute after the last event while a car route is followed (1% at night, 10% by day),
 * between manoeuvres and lit again before one,
 * the charger keeping it lit, smart dimming under automatic brightness asked for first
 * (DimOverrideDialog) and the system's automatic brightness off only while dimmed; the user's switch holds against the server's day flag (12 hours).
 * The light sensor's detector (DaylightSensorService) needs a light sensor and runs only in debug
 * builds; it is not tested.
 */
@RunWith(RobolectricTestRunner.class)
public class DayNightTest {
    private RouteHarness route;

    @After
    public void stop() throws Exception {
        // route stays null when a test fails before it registers, or never registers.
        if (route != null) {
            route.close();
        }
        AppHarness.endProcess();
    }

    /**
     * Smart dimming on, a car route from the launcher to Prague (its destination the next
     * manoeuvre, far ahead) and three seconds of driving: the map that lets the screen dim.
     */
    private MapViewActivity dimmingMap() throws Exception {
        route = new RouteHarness().register();
        new DefaultSettingsStore(route.app.app).putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, true);
        // ahead(218) sets share to 1 − 218/218 = 0, the start of the route, before the route is
        // asked for.
        ahead(218);
        MapViewActivity map = route.drive("Prague");
        drive(3);
        return map;
    }

    /** How far the user is along the route from Wrocław to Prague (218 km). */
    private double share;

    /** A fix the given km before Prague. */
    private void ahead(double km) throws Exception {
        // For example, 1.5 km before Prague gives 1 − 1.5/218 ≈ 0.9931, and drive then grows share
        // from there.
        share = 1 - km / 218;
        drive(1);
    }

    /** Driving on towards Prague at 80 km/h for the given seconds, a fix a second. */
    private void drive(int seconds) throws Exception {
        // Each fix moves on 0.0001 of the route. That is about 21.8 m of 218 km, close to the 22.2
        // m a second covered at 80 km/h.
        for (int i = 0; i < seconds; i++, share += 0.0001) {
            double[] at = GuidanceTest.along(share, 0);
            route.fix(at[0], at[1], 80f, GuidanceTest.BEARING);
        }
    }

    private static float brightness(MapViewActivity map) {
        // -1 is the window's no-override value, which leaves the system's own brightness; a dimmed
        // screen has an explicit fraction here instead.
        return map.getWindow().getAttributes().screenBrightness;
    }

    /** The level of the dimmed screen: 1% at night, 10% by day (the server's or the user's). */
    private static float dimmed(MapViewActivity map) {
        // It is read when called, so it must be called after the day/night state a test sets has
        // settled.
        return new DefaultSettingsStore(map).getBoolean(RegistryKeys.NIGHT_VISION) ? 0.01f : 0.1f;
    }

    @Test
    public void theMapsNightSwitchDimsTheScreenToTheNightLevel() throws Exception {
        MapViewActivity map = dimmingMap();
        DefaultSettingsStore settings = new DefaultSettingsStore(map);
        // The switch turns night on, or day where the server's status has it night already.
        boolean night = !settings.getBoolean(RegistryKeys.NIGHT_VISION);
        map.onCommand(Command.NIGHT_VISION);
        // One more fix gives the switch time to be applied before the flag is read.
        drive(1);
        assertEquals(night, settings.getBoolean(RegistryKeys.NIGHT_VISION));
        // 31 seconds of fixes with no event, one second past the half minute after which the
        // screen dims.
        drive(31);
        assertEquals(night ? 0.01f : 0.1f, brightness(map), 1e-6);
        map.onCommand(Command.NIGHT_VISION);
        drive(31);
        assertEquals(!night, settings.getBoolean(RegistryKeys.NIGHT_VISION));
        assertEquals(night ? 0.1f : 0.01f, brightness(map), 1e-6);
        // A touch lights the screen at the system's level again; a turn coming up keeps it lit.
        BaseLightManager.sendEvent(map);
        drive(1);
        assertEquals(-1f, brightness(map), 1e-6);
        // ahead(1) jumps to 1 km before the destination, and that coming manoeuvre keeps the
        // screen lit through the next 31 seconds.
        ahead(1);
        drive(31);
        assertEquals(-1f, brightness(map), 1e-6);
    }

    @Test
    public void drivingBetweenManoeuvresDimsTheScreenAndOneAheadLightsItUp() throws Exception {
        MapViewActivity map = dimmingMap();
        // Half a minute on, still driving, the screen is dimmed.
        drive(31);
        assertEquals(dimmed(map), brightness(map), 1e-6);
        // 1.5 km before the destination the screen lights up for it.
        ahead(1.5);
        // No further driving is needed: the single fix that ahead sends is enough to light the
        // screen.
        assertEquals(-1f, brightness(map), 1e-6);
    }

    @Test
    public void theChargerKeepsTheScreenLitWhenAsked() throws Exception {
        MapViewActivity map = dimmingMap();
        new DefaultSettingsStore(map).putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_CHARGER, true);
        // A sticky broadcast, as the platform sends for battery state, reaches the light manager
        // whether it registered before or after. EXTRA_PLUGGED of 0 below means unplugged.
        map.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        drive(31);
        assertEquals(-1f, brightness(map), 1e-6);
        // Unplugged, it dims half a minute later.
        map.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        drive(31);
        assertEquals(dimmed(map), brightness(map), 1e-6);
    }

    @Test
    public void theUsersSwitchHoldsAgainstTheServersNightFlag() throws Exception {
        route = new RouteHarness().register();
        final ContextService service = route.service;
        // The user switches to day (the map's switch, pressed twice).
        service.navigationService.sessionStore.setDayTime(false, true);
        service.navigationService.sessionStore.setDayTime(true, true);
        // Driving on the equator where it is local midnight: the server's status says night.
        double hours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        // Local midnight lies at −15° of longitude per UTC hour, folded into −180..180. At 6 h,
        // −90 stays −90. At 18 h, −270 becomes (−270 + 540) % 360 − 180 = 90.
        route.fix(0, ((-15 * hours) % 360 + 540) % 360 - 180, 50f, 0f);
        // Waiting for two requests of this id, the one ReportsTest names STATUS, ensures at least
        // one has carried the night-time fix. The pump afterwards lets the answer be applied
        // before the flag is read.
        route.await(() -> route.server.received(0x10006).size() >= 2, 20000);
        route.app.pump(500);
        assertFalse(service.settingsStore.getBoolean(RegistryKeys.NIGHT_VISION));
    }

    @Test
    public void smartDimmingUnderAutomaticBrightnessIsAskedForFirst() throws Exception {
        MapViewActivity map = dimmingMap();
        // Automatic brightness is set before smart dimming is asked for, so the light manager
        // finds it on and has to ask the user.
        Settings.System.putInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The user turns smart dimming on in the display settings, which tell the light manager;
        // the option holds once the user agrees to switch automatic brightness off.
        DefaultSettingsStore settings = new DefaultSettingsStore(map);
        // Smart dimming is turned off first, so only the user's agreement in the dialog can turn
        // it back on.
        settings.putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, false);
        BaseLightManager.sendLocalBroadcast(map, LightIntentAction.SMART_BRIGHTNESS.createIntent());
        drive(1);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.backlight_settings_override), shadowOf(asked).getMessage().toString());
        // The positive button is the user's agreement to switch automatic brightness off.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drive(1);
        assertTrue(settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART));
        // While dimmed the system's automatic brightness is off; a touch gives it back.
        drive(31);
        assertEquals(dimmed(map), brightness(map), 1e-6);
        // While the screen is dimmed the mode reads manual; after the touch event the manager
        // gives back automatic mode.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        BaseLightManager.sendEvent(map);
        drive(1);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
