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
import com.welrira.ui.controller.LightNavigatorListener;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.navigator.RouteSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 38, day and night, and the screen light: the map's day/night switch, the screen dimmed
 * half a minute after the last event while a car route is followed (1% at night, 10% by day),
 * the charger keeping it lit, smart dimming under automatic brightness asked for first
 * (DimOverrideDialog) and the system's automatic brightness off only while dimmed; the user's switch holds against the server's day flag (12 hours).
 * The light sensor's detector (DaylightSensorService) needs a light sensor and runs only in debug
 * builds; it is not tested.
 */
@RunWith(RobolectricTestRunner.class)
public class DayNightTest {
    private DriveHarness drive;
    private RouteHarness route;

    @After
    public void stop() throws Exception {
        if (drive != null) {
            drive.close();
        }
        if (route != null) {
            route.close();
        }
        AppHarness.endProcess();
    }

    private MapViewActivity dimmingMap() throws Exception {
        drive = new DriveHarness();
        new DefaultSettingsStore(drive.app.app).putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, true);
        MapViewActivity map = drive.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(drive.app.app));
        // A car route has arrived: the map controller lets the screen dim.
        BaseLightManager.sendBroadcast2(map, LightIntentAction.DIM_ENABLE.createIntent().putExtra("dim", true));
        turn(map, 10.0);
        return map;
    }

    /** The navigator tells the light how far the next turn is (km), driving at 60 km/h. */
    private static void turn(MapViewActivity map, double km) {
        new LightNavigatorListener(map, () -> 60f).onSegmentsUpdated(new RouteSegment[]{new RouteSegment(null, 0, null, km)}, 0f);
    }

    private void idle(long seconds) throws InterruptedException {
        drive.app.idleFor(Duration.ofSeconds(seconds));
    }

    private static float brightness(MapViewActivity map) {
        return map.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void theMapsNightSwitchDimsTheScreenToTheNightLevel() throws Exception {
        MapViewActivity map = dimmingMap();
        map.onCommand(Command.NIGHT_VISION);
        idle(1);
        assertTrue(new DefaultSettingsStore(map).getBoolean(RegistryKeys.NIGHT_VISION));
        idle(31);
        assertEquals(0.01f, brightness(map), 1e-6);
        map.onCommand(Command.NIGHT_VISION);
        idle(31);
        assertFalse(new DefaultSettingsStore(map).getBoolean(RegistryKeys.NIGHT_VISION));
        assertEquals(0.1f, brightness(map), 1e-6);
        // A touch lights the screen at the system's level again; a turn coming up keeps it lit.
        BaseLightManager.sendEvent(map);
        idle(1);
        assertEquals(-1f, brightness(map), 1e-6);
        turn(map, 1.0);
        idle(31);
        assertEquals(-1f, brightness(map), 1e-6);
    }

    @Test
    public void theChargerKeepsTheScreenLitWhenAsked() throws Exception {
        MapViewActivity map = dimmingMap();
        new DefaultSettingsStore(map).putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_CHARGER, true);
        map.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        idle(31);
        assertEquals(-1f, brightness(map), 1e-6);
        // Unplugged, it dims half a minute later, to the day level.
        map.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(31);
        assertEquals(0.1f, brightness(map), 1e-6);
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
        route.fix(0, ((-15 * hours) % 360 + 540) % 360 - 180, 50f, 0f);
        route.await(() -> route.server.received(0x10006).size() >= 2, 20000);
        route.app.pump(500);
        assertFalse(service.settingsStore.getBoolean(RegistryKeys.NIGHT_VISION));
    }

    @Test
    public void smartDimmingUnderAutomaticBrightnessIsAskedForFirst() throws Exception {
        MapViewActivity map = dimmingMap();
        Settings.System.putInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The user turns smart dimming on in the display settings, which tell the light manager;
        // the option holds once the user agrees to switch automatic brightness off.
        DefaultSettingsStore settings = new DefaultSettingsStore(map);
        settings.putBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART, false);
        BaseLightManager.sendBroadcast2(map, LightIntentAction.SMART_BRIGHTNESS.createIntent());
        idle(1);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.backlight_settings_override), shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(settings.getBoolean(RegistryKeys.BACKLIGHT_BRIGHTNESS_SMART));
        // While dimmed the system's automatic brightness is off; a touch gives it back.
        idle(31);
        assertEquals(0.1f, brightness(map), 1e-6);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        BaseLightManager.sendEvent(map);
        idle(1);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(map.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
