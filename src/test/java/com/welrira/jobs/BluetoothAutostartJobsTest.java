package com.welrira.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.welrira.AppHarness;
import com.welrira.bluetooth.BluetoothAutostartDeviceWithName;
import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.bluetooth.GsonBluetoothDeviceStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: Bluetooth car autostart. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAutostartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DefaultSettingsStore settings = new DefaultSettingsStore(app);

    @Before
    public void registeredWithAutostartOn() {
        settings.putBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED, true);
        new PersistentSettingsStore(app).putString(PersistentRegistryKeys.REGISTRATION_ID, "d0123456789abcdef");
    }

    @After
    public void stop() throws Exception {
        AppHarness.endProcess();
    }

    /** The system's broadcast when the phone joins the device. */
    private void connect(BluetoothDevice device) {
        new BluetoothAutostartReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 33: the car kit the user accepted connects, and the app starts, marked as started by Bluetooth. */
    @Test
    public void storedCarKitStartsTheApp() {
        new GsonBluetoothDeviceStore(settings).store(new BluetoothAutostartDeviceWithName("Car", "00:11:22:33:44:55", true));
        connect(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));

        Intent start = started();
        assertEquals(MicroEmulator.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra(BluetoothAutostartReceiver.class.getName() + ".EXTRA_STARTED_BY_BLUETOOTH", false));
        assertTrue(settings.getBoolean(RegistryKeys.BLUETOOTH_STARTED_APP));
    }

    /** A new audio device is offered in a notification; the app starts only once it is accepted. */
    @Test
    public void newAudioDeviceIsOfferedAndStartsTheAppWhenAccepted() throws Exception {
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        connect(kit);
        assertNull(started());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(notifications).getNotification(2);
        Intent accept = shadowOf(offer.actions[0].actionIntent).getSavedIntent();
        new BluetoothAutostartReceiver().onReceive(app, accept);

        assertEquals(MicroEmulator.class.getName(), started().getComponent().getClassName());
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
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)));
        connect(kit);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(notifications).getNotification(2);
        new BluetoothAutostartReceiver().onReceive(app, shadowOf(offer.actions[1].actionIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(2));

        connect(kit);
        assertNull(started());
    }
}
