/*
 * Checks how the app reacts to Bluetooth devices. BluetoothAutostartReceiver is fed connection
 * broadcasts and notification actions, and the tests read which activity it started, what
 * GsonBluetoothDeviceStore holds and which notifications are up. The first tests call the receiver
 * directly and need no running app. The auto-stop tests create a SignedInHarness and accept a car
 * kit through real broadcasts and PendingIntents. They then drive and park by feeding location
 * fixes and an activity-recognition result while moving the clock. Every test begins with
 * autostart enabled and a registration id stored, and ends the app process afterwards.
 */
package com.welrira.jobs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.welrira.AppHarness;
import com.welrira.bluetooth.BluetoothAutostartDeviceWithName;
import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.bluetooth.GsonBluetoothDeviceStore;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bluetooth car autostart. The driving recogniser keeps time on the clock the tests move
 * (its package is instrumented), as a parked car's quarter of an hour passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrira.services.useractivity")
public class BluetoothAutostartJobsTest {
    /**
     * The same application object receives the broadcasts and records started activities and
     * posted notifications for the shadows to read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the application's settings, so values put here are the ones the receiver
     * and the assertions see.
     */
    private final DefaultSettingsStore settings = new DefaultSettingsStore(app);
    /** The app with its core service running, for the tests of the auto-stop. */
    private SignedInHarness harness;

    @Before
    public void registeredWithAutostartOn() {
        // Autostart is switched on and a registration id stored before every test;
        // autostartOffStartsNothing turns the switch off again.
        settings.putBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED, true);
        new PersistentSettingsStore(app).putString(PersistentRegistryKeys.REGISTRATION_ID, "d0123456789abcdef");
    }

    @After
    public void stop() throws Exception {
        // Only the auto-stop tests create the harness, while endProcess runs after every test.
        if (harness != null) {
            harness.close();
        }
        AppHarness.endProcess();
    }

    /** The system's broadcast when the phone joins the device. */
    private void connect(BluetoothDevice device) {
        // Calls a fresh receiver synchronously, so its effects can be asserted on the next line
        // without pumping.
        new BluetoothAutostartReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private Intent started() {
        // Pops the next queued start, so each call consumes one intent; null when nothing was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The car kit the user accepted connects, and the app starts, marked as started by Bluetooth. */
    @Test
    public void storedCarKitStartsTheApp() {
        // A stored, enabled device whose address matches the device that connects next.
        new GsonBluetoothDeviceStore(settings).store(new BluetoothAutostartDeviceWithName("Car", "00:11:22:33:44:55", true));
        connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));

        Intent start = started();
        assertEquals(MicroEmulator.class.getName(), start.getComponent().getClassName());
        // The extra's name is derived from the receiver's class name, so renaming the receiver
        // changes the key.
        assertTrue(start.getBooleanExtra(BluetoothAutostartReceiver.class.getName() + ".EXTRA_STARTED_BY_BLUETOOTH", false));
        assertTrue(settings.getBoolean(RegistryKeys.BLUETOOTH_STARTED_APP));
    }

    /** A new audio device is offered in a notification; the app starts only once it is accepted. */
    @Test
    public void newAudioDeviceIsOfferedAndStartsTheAppWhenAccepted() throws Exception {
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        // BluetoothClass has no public constructor, so it is built by reflection with the
        // car-audio device class, which makes the device one the test expects to be offered.
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        connect(kit);
        // A device not yet stored must not start the app by connecting; it is only offered.
        assertNull(started());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer is read from notification id 2, and its first action is taken as accept.
        Notification offer = shadowOf(notifications).getNotification(2);
        // getSavedIntent unwraps the intent the PendingIntent holds, which is then handed straight
        // to a new receiver.
        Intent accept = shadowOf(offer.actions[0].actionIntent).getSavedIntent();
        new BluetoothAutostartReceiver().onReceive(app, accept);

        assertEquals(MicroEmulator.class.getName(), started().getComponent().getClassName());
        // Accepting stores the device as enabled and removes the offer.
        assertTrue(new GsonBluetoothDeviceStore(settings).find("00:AA:BB:CC:DD:EE").getEnabled());
        assertNull(shadowOf(notifications).getNotification(2));
    }

    /** With autostart off in the settings nothing starts, not even for a stored device. */
    @Test
    public void autostartOffStartsNothing() {
        settings.putBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED, false);
        new GsonBluetoothDeviceStore(settings).store(new BluetoothAutostartDeviceWithName("Car", "00:11:22:33:44:55", true));
        connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        assertNull(started());
    }

    /** A device that is neither stored nor a car or audio device (a phone, a watch) is left alone. */
    @Test
    public void otherDevicesAreIgnored() {
        // This device has no Bluetooth class set and is not stored, so the receiver must neither
        // start the app, store the device nor post an offer.
        connect(ShadowBluetoothDevice.newInstance("00:99:88:77:66:55"));
        assertNull(started());
        assertNull(new GsonBluetoothDeviceStore(settings).find("00:99:88:77:66:55"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(2));
    }

    /** A device the user rejected in the offer does not start the app when it connects again. */
    @Test
    public void rejectedDeviceDoesNotStartTheApp() throws Exception {
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        // A hands-free device class, which is offered just like car audio.
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)));
        connect(kit);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(notifications).getNotification(2);
        // The second action is taken as reject.
        new BluetoothAutostartReceiver().onReceive(app, shadowOf(offer.actions[1].actionIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(2));

        // The rejected device connects again, and nothing is started although its address was seen
        // before.
        connect(kit);
        assertNull(started());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A new car kit joins the phone and the user taps Start on the app's offer. */
    private BluetoothDevice carKitAccepted() throws Exception {
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        // Unlike connect, this goes through sendBroadcast, so the running app's receivers get it
        // and the effects arrive asynchronously, hence the polls.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        assertTrue(harness.until(15000, () -> notifications().getNotification(2) != null));
        // send fires the real PendingIntent rather than calling the receiver directly.
        notifications().getNotification(2).actions[0].actionIntent.send();
        assertTrue(harness.until(15000, () -> notifications().getNotification(2) == null));
        return kit;
    }

    /**
     * Six fixes at 15 m/s, then the car stands where it stopped: the phone reports it still and
     * its fixes stay at 0 m/s, one a minute for 20 minutes.
     */
    private void driveAndPark(Intent kitLeaves) throws Exception {
        // 31 × 15 = 465 m, and at about 111 km per degree of latitude that gives roughly 0.00419
        // degrees between consecutive fixes.
        double apart = 31 * 15f / 111000.0;
        harness.drive(6, apart, 15f, false);
        // The leave signal goes out before the still report and the parked fixes.
        app.sendBroadcast(kitLeaves);
        // The extra key is the one ActivityRecognitionResult reads its result from. STILL is
        // reported with confidence 100 and both wall and elapsed times of now.
        app.sendBroadcast(new Intent("com.welrira.device.activity.recognition.action").putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.STILL, 100), System.currentTimeMillis(), SystemClock.elapsedRealtime())));
        for (int minute = 0; minute < 20; minute++) {
            // Moves the app's clock a minute before each fix, so the 20 passes cover 20 minutes,
            // past the quarter of an hour named in the class comment.
            harness.app.idleFor(Duration.ofMinutes(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Every parked fix sits five spacings north of 52.2297 at the same longitude, so
            // consecutive fixes are identical and show no movement.
            fix.setLatitude(52.2297 + 5 * apart);
            fix.setLongitude(21.0122);
            fix.setAccuracy(5f);
            // Both timestamps follow the moved clock, so each fix is current rather than stale.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Lets the app handle the fix before the clock moves again.
            harness.app.pump(250);
        }
    }

    /**
     * An app the kit started, whose screen the user never saw, is closed once the kit has
     * gone and the car stands: the "closed" notification, its Bluetooth start forgotten.
     */
    @Test
    public void untouchedAppIsClosedWhenTheCarIsParked() throws Exception {
        harness = new SignedInHarness();
        BluetoothDevice kit = carKitAccepted();
        // the phone stays locked: the screen asked for never comes to the front
        assertEquals(MicroEmulator.class.getName(), started().getComponent().getClassName());

        // In this test the kit's disconnect is the leave signal.
        driveAndPark(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        // Notification 11 must appear, the service must stop itself and the Bluetooth-started flag
        // must be cleared, while notification 10 is never posted.
        assertTrue(harness.until(15000, () -> notifications().getNotification(11) != null));
        assertTrue(shadowOf(harness.service()).isStoppedBySelf());
        assertFalse(settings.getBoolean(RegistryKeys.BLUETOOTH_STARTED_APP));
        assertNull(notifications().getNotification(10));
    }

    /**
     * An app the kit started, which the user looked at and left in the background, says
     * it is still running once Bluetooth is off and the car stands; it is not closed.
     */
    @Test
    public void appLeftInTheBackgroundSaysItIsRunning() throws Exception {
        harness = new SignedInHarness();
        carKitAccepted();
        // the user looks at the screen the kit opened, then goes home
        Robolectric.buildActivity(MicroEmulator.class, started()).setup().pause().stop();

        // Here the leave signal is the adapter turning off, not the kit disconnecting.
        driveAndPark(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Notification 10 appears rather than 11, and the service keeps running.
        assertTrue(harness.until(15000, () -> notifications().getNotification(10) != null));
        assertNull(notifications().getNotification(11));
        assertFalse(shadowOf(harness.service()).isStoppedBySelf());
    }

    /** An app the user started by hand is not closed when the kit goes and the car stands. */
    @Test
    public void appStartedByHandIsNeverClosed() throws Exception {
        harness = new SignedInHarness();
        // Started without the Bluetooth extra and then sent to the background.
        Robolectric.buildActivity(MicroEmulator.class, new Intent(app, MicroEmulator.class)).setup().pause().stop();
        // the app's core service runs, as the system tells the receiver
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ContextService.class);
        // The service list that the ActivityManager reports is set before the kit connects, so the
        // receiver sees the core service already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        BluetoothDevice kit = carKitAccepted();

        driveAndPark(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        // There is no notification to wait for, so the test waits until the recogniser has left
        // the driving state before checking that nothing happened.
        assertTrue(harness.until(15000, () -> harness.service().gpsActivityRecognizer.isNotDriving() || harness.service().gpsActivityRecognizer.isUnknown()));
        assertNull(notifications().getNotification(10));
        assertNull(notifications().getNotification(11));
        assertFalse(shadowOf(harness.service()).isStoppedBySelf());
        // The Bluetooth-started flag stays false even though the kit was accepted while the app
        // ran.
        assertFalse(settings.getBoolean(RegistryKeys.BLUETOOTH_STARTED_APP));
    }
}
