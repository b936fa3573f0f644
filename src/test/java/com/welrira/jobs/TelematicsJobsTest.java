/*
 * Checks what the signed-in app collects while driving. Tests push simulated fixes through
 * SignedInHarness.drive and may also broadcast an activity-recognition result. They then search
 * the status packets recorded by the harness's server, or query the service's GPS-based recogniser
 * directly. A fresh harness per test keeps packets from earlier tests out of the search.
 */
package com.welrira.jobs;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Telematics collection (fixes, detected activities, the GPS-based recogniser). */
@RunWith(RobolectricTestRunner.class)
public class TelematicsJobsTest {
    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /**
     * GPS fixes along a road at the given speed, as the platform delivers them; the clock moves
     * on half a minute before each, the fix log's least spacing (SignedInHarness.drive).
     */
    private void drive(int fixes, float metresPerSecond, boolean mocked) throws Exception {
        // The step in degrees is the distance covered in 31 s at the given speed, over 111000 m
        // per degree. At 14 m/s that is 434 m, about 0.0039 degrees; at 1.2 m/s it is 37.2 m.
        harness.drive(fixes, 31 * metresPerSecond / 111000.0, metresPerSecond, mocked);
    }

    /** The first status request (0x010006) that satisfies the test, once the app has sent one. */
    private PropertyBag statusWhere(final Predicate<PropertyBag> test) throws Exception {
        // A one-element array lets the anonymous Callable store its match. Only the first matching
        // packet is kept; later matches are ignored.
        final PropertyBag[] found = new PropertyBag[1];
        harness.until(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The received list is read again on every poll, because status packets keep
                // arriving while the test waits.
                for (Packet status : harness.server.received(0x10006)) {
                    if (found[0] == null && test.test(status.body.valueAt(0))) {
                        found[0] = status.body.valueAt(0);
                    }
                }
                return found[0] != null;
            }
        });
        // Null when nothing matched within 20 s, since until's result is ignored here; callers
        // assert non-null.
        return found[0];
    }

    /**
     * While driving, the fixes and the activities the recogniser reports go to the server
     * with the status request, and the GPS-based recogniser takes the speed for driving.
     */
    @Test
    public void drivingFixesAndDetectedActivitiesGoWithTheStatus() throws Exception {
        drive(3, 14f, false);
        // A vehicle activity at confidence 90 and on-foot at 10, stamped with both wall-clock and
        // elapsed-realtime times.
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 90), new DetectedActivity(DetectedActivity.ON_FOOT, 10)),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // The result reaches the app as a broadcast, using the action and extra key its receiver
        // reads.
        harness.app.app.sendBroadcast(new Intent("com.welrira.device.activity.recognition.action")
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result));

        PropertyBag status = statusWhere(sent -> sent.getBags("detected.activities") != null && sent.getBags("detected.activities").length > 0);
        assertTrue(status != null);
        // Exactly one of the two reported activities must be sent with the status.
        assertEquals(1, status.getBags("detected.activities").length);
        // At 14 m/s the recogniser must have settled on driving: neither unknown nor not-driving.
        assertFalse(harness.service().gpsActivityRecognizer.isUnknown());
        assertFalse(harness.service().gpsActivityRecognizer.isNotDriving());
    }

    /** Fixes from a mock provider are flagged as such in the status request. */
    @Test
    public void mockedFixesAreFlaggedInTheStatus() throws Exception {
        drive(2, 14f, true);
        // Two mocked fixes must yield a status whose mock.locations is true; a missing or false
        // value does not match.
        assertTrue(statusWhere(sent -> Boolean.TRUE.equals(sent.getBoolean("mock.locations"))) != null);
    }

    /** A walking pace is not taken for driving. */
    @Test
    public void walkingPaceIsNotDriving() throws Exception {
        drive(3, 1.2f, false);
        // At 1.2 m/s the recogniser stays unknown rather than deciding on driving.
        assertTrue(harness.service().gpsActivityRecognizer.isUnknown());
    }
}
