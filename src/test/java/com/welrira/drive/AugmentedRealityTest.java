/*
 * Tests the augmented-reality view of search results on a DriveHarness. The AR view's sensors are
 * fed by hand, and the rights screen it opens is run with its result handed back. Each test runs
 * the search from a fixed point, taps the AR button and follows the camera-permission trampoline
 * to the AR activity. It then checks whether the view names a result, closes, or never opens.
 * Setup grants the camera and registers three sensors; teardown closes the harness.
 */
package com.welrira.drive;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.ui.activity.core.ServicesRightsActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.misc.AugmentedRealityActivity;
import com.welrira.ui.activity.misc.AugmentedRealityActivityLauncher;
import com.welrira.utils.freesearch.QueryParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The augmented reality view of search results (this flavour has AppConfig.arEnabled on):
 * the search results are drawn over the camera view in the direction the phone points.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {
    /**
     * The request the server is made to fail in the no-rights test.
     */
    private static final int RIGHTS_REQUEST = 0x1001E;
    /**
     * With LONGITUDE, the point all fixes are given at.
     */
    private static final double LATITUDE = 50.1064;
    private static final double LONGITUDE = 19.9366;
    private DriveHarness app;

    @Before
    public void start() throws Exception {
        app = new DriveHarness();
        // Granted by default; the refused-camera test denies it again.
        shadowOf(app.app.app).grantPermissions(Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) app.app.app.getSystemService(Activity.SENSOR_SERVICE);
        // The shadow sensor manager lists no sensors until they are added, and the AR view needs
        // these three.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** Searches the places of Poland from 5 km north of Kraków and opens the AR view on them. */
    private Intent searchAndOpenAr() throws Exception {
        Activity trampoline = app.open(AugmentedRealityActivityLauncher.class, searchAndTapAr());
        // The trampoline must start the AR activity within a second once the camera is allowed.
        Intent ar = app.app.nextStarted(trampoline, 1000);
        assertEquals(AugmentedRealityActivity.class.getName(), ar.getComponent().getClassName());
        return ar;
    }

    /** The AR button of the search results starts the camera-permission trampoline. */
    private Intent searchAndTapAr() throws Exception {
        assertTrue(AppConfig.arEnabled);
        // Several fixes at the same point give the app a position before the search opens.
        for (int i = 0; i < 3; i++) {
            app.fix(LATITUDE, LONGITUDE, 0f, 0f);
        }
        MapViewActivity map = app.open(MapViewActivity.class,
                MapViewActivity.createZoomSearchIntent(app.app.app, new QueryParams("Poland"), 10f));
        // The results list appears only once the search has answered.
        assertTrue(app.until(10000, () -> find(map.getWindow().getDecorView(), ListView.class) != null));
        ListView results = find(map.getWindow().getDecorView(), ListView.class);
        // Opens the second entry in the results list.
        results.performItemClick(results.getChildAt(1), 1, 1);
        View arButton = map.findViewById(R.id.ar_button);
        // The AR button shows only after a result is chosen.
        assertTrue(app.until(10000, () -> arButton.getVisibility() == View.VISIBLE));
        arButton.performClick();
        Intent launcher = app.app.nextStarted(map, 1000);
        assertEquals(AugmentedRealityActivityLauncher.class.getName(), launcher.getComponent().getClassName());
        return launcher;
    }

    @Test
    public void theNearestResultIsNamedWhenThePhonePointsAtIt() throws Exception {
        ActivityController<AugmentedRealityActivity> controller = Robolectric.buildActivity(AugmentedRealityActivity.class, searchAndOpenAr()).setup();
        AugmentedRealityActivity ar = controller.get();
        grantRights(ar, Activity.RESULT_OK);
        // The view waits for a good fix before it draws anything.
        assertNotNull(ar.getSupportFragmentManager().findFragmentByTag("waitingForGps"));
        for (int i = 0; i < 3; i++) {
            // Fixes stepping about 1 m north each, so they are not all the same reading.
            app.fix(LATITUDE + i * 0.00001, LONGITUDE, 1f, 0f);
        }
        // Held upright, facing south (the compass reads magnetic north), where Kraków lies 5 km
        // away; the other places are beyond the view's 10 km.
        float declination = new GeomagneticField((float) LATITUDE, (float) LONGITUDE, 0f, System.currentTimeMillis()).getDeclination();
        View view = ar.findViewById(R.id.ar_view);
        // Each round feeds all three sensors and then draws the view once onto an offscreen bitmap
        // of its size.
        for (int i = 0; i < 60; i++) {
            // Gravity along y alone means the phone is held upright.
            sense(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, -20f, -40f);
            sense(Sensor.TYPE_ORIENTATION, 180f - declination, 0f, 0f);
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // Lets the posted label update run before the name is read.
        app.app.pump(500);
        assertEquals("Kraków", ((TextView) ar.findViewById(R.id.poi_name)).getText().toString());
    }

    @Test
    public void theViewClosesWhenTheServerGrantsNoRights() throws Exception {
        // The rights request fails with access denied and the message "No rights".
        app.server.fail(RIGHTS_REQUEST, ServerExceptionIdentifiers.E_ACCESS_DENIED, "No rights");
        AugmentedRealityActivity ar = Robolectric.buildActivity(AugmentedRealityActivity.class, searchAndOpenAr()).setup().get();
        // The rights screen must report cancelled, and the AR view must then finish.
        grantRights(ar, Activity.RESULT_CANCELED);
        assertTrue(ar.isFinishing());
    }

    @Test
    public void aRefusedCameraOpensNoView() throws Exception {
        shadowOf(app.app.app).denyPermissions(Manifest.permission.CAMERA);
        Activity trampoline = app.open(AugmentedRealityActivityLauncher.class, searchAndTapAr());
        // The trampoline must ask for the camera first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(trampoline).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request with a denial, using the request code 1283.
        trampoline.onRequestPermissionsResult(1283, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Dismisses the dialog shown after the denial with its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.app.pump(250);
        assertTrue(trampoline.isFinishing());
        // Drains every started intent; none may name a component, so the AR activity is never
        // started.
        for (Intent started; (started = shadowOf(trampoline).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /** Runs the rights screen the AR view opens and hands its result back. */
    private void grantRights(AugmentedRealityActivity ar, int expected) throws Exception {
        // Gives the AR view time to start the rights screen for a result.
        app.app.pump(500);
        Intent rights = shadowOf(ar).getNextStartedActivityForResult().intent;
        assertEquals(ServicesRightsActivity.class.getName(), rights.getComponent().getClassName());
        ActivityController<ServicesRightsActivity> screen = Robolectric.buildActivity(ServicesRightsActivity.class, rights).setup();
        // It closes once the server grants the rights, or tells its refusal and stays.
        assertTrue(app.until(5000, () -> screen.get().isFinishing() || "No rights".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(expected, shadowOf(screen.get()).getResultCode());
        // Delivers the screen's result code and intent to the AR view as onActivityResult would.
        shadowOf(ar).receiveResult(rights, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        app.app.pump(250);
    }

    private void sense(int type, float x, float y, float z) {
        // The event goes to every listener registered for the default sensor of that type.
        SensorManager sensors = (SensorManager) app.app.app.getSystemService(Activity.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(new float[]{x, y, z}).build());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Only a visible view can match, but the search still descends into hidden groups, unlike
        // T6Support.first.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
