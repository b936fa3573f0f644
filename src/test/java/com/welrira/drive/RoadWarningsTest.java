/*
 * Feeds a run of location fixes through the app's map and checks what it shows and says about road
 * warnings and speed limits. Every test first calls drive(). It waits for the configuration
 * request, puts the first fix at 52.2300 N, opens the browse map and blocks until every tile in
 * view is loaded, because the warnings and limits arrive with those tiles. The test then gives
 * fixes and pumps the app's loop. It compares DriveHarness.speaker(), the spoken phrases in order,
 * with what it expects, and reads the warning bar's visibility to see whether a warning reached
 * the screen.
 */
package com.welrira.drive;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.services.map.MapManager;
import com.welrira.ui.activity.map.MapViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Road warnings, on the stand-in server's map of Marszałkowska in Warsaw (50 km/h) with a
 * speed camera on it. The warnings come with the map tiles and with the status; driving towards
 * one, the app finds it ahead and warns with the warning type's phrase. The speed limits come with
 * the tiles' roads: driving too fast on one, the app says to slow down.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadWarningsTest {
    /** The stand-in's speed camera, 60 m north of where the drive ends. */
    static final FixedPointLocation CAMERA = new FixedPointLocation(52.2335, 21.0122);
    private DriveHarness app;

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** The map view's renderer looks up the tiles around the point until they are all in. */
    static void showMapAround(DriveHarness app, FixedPointLocation center) throws Exception {
        final MapManager map = app.service().mapManager;
        Camera camera = new Camera(2f, center, Camera.toMapUnits(2f));
        camera.setViewport(1080, 1920);
        final CameraTileFrustum frustum = new CameraTileFrustum();
        // update must return true, so the level and bounds read below belong to this camera's
        // view.
        assertTrue(frustum.update(camera, 0, 0, 0, 0));
        // Polls for up to 20 s. The layer is looked up again on every poll, so one that arrives
        // later is still seen. A single missing tile id among those the bounds cover keeps the
        // wait going.
        assertTrue(app.until(20000, () -> {
            TileLayer layer = map.getEntry(map.lookup(frustum.level, frustum.bounds));
            for (int code : layer.tileIdsFor(frustum.bounds)) {
                if (layer.isMissing(code)) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The app set up with the stand-in's map and configuration, the map open and its tiles in. */
    private MapViewActivity drive() throws Exception {
        app = new DriveHarness();
        // Waits, for up to 10 s, for the app to ask for its configuration before any fix is given.
        app.received(VoiceGuidanceTest.CONFIG, 1, 10000);
        // The first fix, at 15 m/s, is where driveFor24Seconds starts, so its fixes carry on from
        // here without a jump.
        app.fix(52.2300, 21.0122, 15f, 0f);
        MapViewActivity map = app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
        showMapAround(app, new FixedPointLocation(52.2310, 21.0122));
        return map;
    }

    /** Drives 24 s at 54 km/h on the given course (0 north, 180 south) from 52.2300 N. */
    private void driveFor24Seconds(float course) throws Exception {
        // 0.000135 degrees of latitude is about 15 m, which is what 15 m/s (54 km/h) covers in a
        // second. Going north, the 24th fix is 52.23324, about 29 m short of CAMERA, which fits
        // the 30 m the first test reads on the bar. Going south, the drive ends at 52.22676.
        double step = course == 0f ? 0.000135 : -0.000135;
        for (int i = 1; i <= 24; i++) {
            app.fix(52.2300 + i * step, 21.0122, 15f, course);
        }
        // One more second of the loop lets the last fix be handled before the caller checks.
        app.app.pump(1000);
    }

    @Test
    public void aSpeedCameraAheadIsAnnouncedAsItComesCloser() throws Exception {
        MapViewActivity map = drive();
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        // Once at each spoken distance: the distance, the type's phrase, a pause.
        List<String> announced = Arrays.asList("500 radar pause", "300 radar pause", "200 radar pause", "100 radar pause",
                "50 radar pause");
        // The list is compared whole, so each distance must be spoken exactly once and in this
        // order. A repeated or skipped step fails.
        assertTrue(app.until(10000, () -> speaker.size() >= announced.size()));
        assertEquals(announced, speaker);
        assertEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
        assertEquals("30 m", ((TextView) map.findViewById(R.id.warning_distance)).getText().toString());
    }

    @Test
    public void theStatusBringsTheCamerasNearTheDriver() throws Exception {
        drive();
        MapManager map = app.service().mapManager;
        // The status answer comes on its own after drive(). Its first warning must be type 1 at
        // CAMERA's point, the same type id that the switched-off test disables.
        assertTrue(app.until(20000, () -> map.getFirstResult() != null));
        Warning camera = ((WarningList) map.getFirstResult().obj).items[0];
        assertEquals(1, camera.typeId);
        assertEquals(CAMERA, camera.location);
    }

    @Test
    public void drivingOverTheRoadsLimitIsToldToSlowDownOnce() throws Exception {
        MapViewActivity map = drive();
        List<String> speaker = DriveHarness.speaker();
        // South, away from the camera: 54 km/h on a 50 road is within the warning level's
        // 10 km/h; then 8 s at 72 km/h.
        app.fix(52.2300, 21.0122, 15f, 180f);
        // 0.0001 degrees in one step is about 11 m. At 15 m/s that is 54 km/h on the 50 road, 4
        // km/h over and below the 10 km/h margin, so nothing is said yet.
        app.fix(52.2299, 21.0122, 15f, 180f);
        app.app.pump(500);
        assertTrue(speaker.isEmpty());
        for (int i = 1; i <= 8; i++) {
            // Each step is 0.00018 degrees, about 20 m, given at 20 m/s (72 km/h), which is 22
            // km/h over the limit, for eight fixes in a row.
            app.fix(52.2299 - i * 0.00018, 21.0122, 20f, 180f);
        }
        app.app.pump(1000);
        assertTrue(app.until(5000, () -> !speaker.isEmpty()));
        // Only one phrase after eight fast fixes, so the warning is not repeated while the driver
        // stays too fast.
        assertEquals(Arrays.asList("slow_down pause"), speaker);
        // The info bar names the street the driver is on.
        assertTrue(DriveHarness.texts(map.getWindow().getDecorView()).contains("Marszałkowska\n"));
    }

    @Test
    public void duringAPhoneCallTheWarningIsShownButNotSpoken() throws Exception {
        MapViewActivity map = drive();
        // The call state is set before the drive, so every warning on it comes while the phone is
        // off hook.
        shadowOf((TelephonyManager) app.app.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        assertTrue(speaker.isEmpty());
        assertEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }

    @Test
    public void aCameraBehindTheDriverIsNeitherShownNorAnnounced() throws Exception {
        MapViewActivity map = drive();
        List<String> speaker = DriveHarness.speaker();
        // Southward the latitude only falls, so the camera at 52.2335 is always behind.
        driveFor24Seconds(180f);
        assertTrue(speaker.isEmpty());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }

    @Test
    public void aWarningTypeTheUserSwitchedOffIsNeitherShownNorAnnounced() throws Exception {
        MapViewActivity map = drive();
        // The key ends in 1, the camera's type id. commit() writes it before the drive starts.
        PreferenceManager.getDefaultSharedPreferences(app.app.app).edit().putBoolean("warning.types.settings.1", false).commit();
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        assertTrue(speaker.isEmpty());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }
}
