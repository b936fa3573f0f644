/*
 * Handles Bluetooth connection broadcasts for autostart. When autostart is allowed, a newly
 * connected audio/video device is stored and the user is asked by notification whether to enable
 * it. An already stored device only gets its name refreshed and may launch the app. The
 * notification's accept and reject buttons broadcast back to this receiver with
 * ACTION_BLUETOOTH_AUTOSTART; accept saves the enabled device, and both dismiss the notification.
 * Launching sets the BLUETOOTH_STARTED_APP flag that BluetoothActivityMonitor later reads.
 */
package com.welrira.bluetooth;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.bluetooth.deviceclass.BluetoothAudioVideoMatcher;
import com.welrira.bluetooth.deviceclass.BluetoothClassFactory;
import com.welrira.gcm.GcmActionReceiver;
import com.welrira.gcm.GcmSettingsScreen;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.menus.settings.preference.SettingsPreferenceActivity;
import com.welrira.utils.Formatter;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import org.microemu.android.MicroEmulator;

public class BluetoothAutostartReceiver extends BroadcastReceiver {
    @Inject
    public DefaultSettingsStore settings;
    @Inject
    public PersistentSettingsStore persistentSettings;
    @Inject
    public BluetoothDeviceStore deviceStore;
    @Inject
    public BluetoothStateChecker autostartCondition;

    /**
     * Set on each onReceive and used by launchAppIfNotRunning, so that method must only run after
     * onReceive has stored it.
     */
    private Context context;

    /**
     * Action and extra keys are built from the fully qualified class name so they stay unique to
     * this receiver.
     */
    private static final String ACTION_BLUETOOTH_AUTOSTART = BluetoothAutostartReceiver.class.getName() + ".ACTION_BLUETOOTH_AUTOSTART";
    private static final String ACTION_SETTINGS_AUTOSTART = BluetoothAutostartReceiver.class.getName() + ".ACTION_SETTINGS_AUTOSTART";
    private static final String EXTRA_ACTION_TYPE = BluetoothAutostartReceiver.class.getName() + ".EXTRA_ACTION_TYPE";
    private static final String EXTRA_BLUETOOTH_DEVICE = BluetoothAutostartReceiver.class.getName() + ".EXTRA_BLUETOOTH_DEVICE";
    private static final String EXTRA_STARTED_BY_BLUETOOTH = BluetoothAutostartReceiver.class.getName() + ".EXTRA_STARTED_BY_BLUETOOTH";

    private static final String TAG = BluetoothAutostartReceiver.class.getSimpleName();

    public BluetoothAutostartReceiver() {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, TAG, "Bluetooth receiver constructor called on %s", this);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must happen first, because the system creates the receiver through the
        // no-argument constructor and the @Inject fields stay null until now.
        AndroidInjection.inject(this, context);
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, TAG, "Bluetooth receiver onReceive called on %s", this);
        this.context = context;
        // Both branches below are skipped while autostart is disabled, including accept and reject
        // taps on an earlier notification.
        if (!autostartCondition.isEnabled()) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothClassFactory classFactory = new BluetoothClassFactory();
            BluetoothAudioVideoMatcher classMatcher = classFactory.forDeviceClass(device.getBluetoothClass());
            String deviceId = device.getAddress();
            // Only already stored devices or audio/video devices are handled
            boolean isDeviceKnown = deviceStore.contains(deviceId) || classMatcher.isAudioVideo();
            if (!isDeviceKnown) {
                return;
            }

            // Falls back to the address when the device reports no name.
            String deviceName = Formatter.isEmpty(device.getName()) ? deviceId : device.getName();
            BluetoothAutostartDeviceWithName existing = deviceStore.find(deviceId);
            if (existing != null) {
                existing.name = deviceName;
                // find returns a deserialized copy, so the refreshed name is kept only once
                // storeUnder writes it back.
                deviceStore.storeUnder(deviceId, existing);
                launchAppIfNotRunning(existing.getEnabled());
                return;
            }

            // New devices are stored before the user answers, so a later reconnect takes the
            // known-device path even if the notification is ignored or rejected.
            BluetoothAutostartDeviceWithName storedDevice = new BluetoothAutostartDeviceWithName(deviceName, deviceId);
            deviceStore.store(storedDevice);

            NotificationCompat.Builder mBuilder = NaviNotificationCompat.createChannel(context,
                    NaviNotificationCompat.NaviNotificationChannel.BLUETOOTH_CHANNEL)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.bluetooth_autostart_notification_title))
                    .setContentText(context.getString(R.string.bluetooth_autostart_notification_message));

            // Tapping the notification body broadcasts to GcmActionReceiver with this intent as
            // the forward extra; it targets IntentsHandlerActivity with the autostart settings
            // screen attached.
            Intent carIntent = new Intent(context, IntentsHandlerActivity.class).setAction(ACTION_SETTINGS_AUTOSTART);
            carIntent.putExtra("extra.settings.screen", SettingsPreferenceActivity.createIntent(
                    context,
                    GcmSettingsScreen.AUTOSTART,
                    null,
                    null
            ));
            carIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent newIntent = new Intent(context.getPackageName() + ".gcm.ON_NOTIFY_CLICKED");
            newIntent.putExtra("forward", carIntent);
            newIntent.setComponent(new ComponentName(context, GcmActionReceiver.class));
            mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // enabled is set only after store, so the stored entry keeps its default and only the
            // parcelled copy in the accept intent carries true.
            storedDevice.setEnabled(true);
            Intent accept = new Intent()
                    .setAction(ACTION_BLUETOOTH_AUTOSTART)
                    .putExtra(EXTRA_ACTION_TYPE, 1)
                    .putExtra(EXTRA_BLUETOOTH_DEVICE, storedDevice)
                    .setComponent(new ComponentName(context, BluetoothAutostartReceiver.class));
            PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(context, 0, accept, PendingIntent.FLAG_CANCEL_CURRENT);
            String acceptText = context.getString(R.string.bluetooth_autostart_notification_accept);
            mBuilder.addAction(new NotificationCompat.Action(R.drawable.notification_check, acceptText, acceptPendingIntent));

            Intent reject = new Intent()
                    .setAction(ACTION_BLUETOOTH_AUTOSTART)
                    .putExtra(EXTRA_ACTION_TYPE, 0)
                    .setComponent(new ComponentName(context, BluetoothAutostartReceiver.class));
            // Request code 1 differs from accept's 0; the two intents differ only in extras, which
            // do not count for PendingIntent matching, so equal codes would make them share one
            // PendingIntent.
            PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, 1, reject, PendingIntent.FLAG_CANCEL_CURRENT);
            String rejectText = context.getString(R.string.bluetooth_autostart_notification_reject);
            mBuilder.addAction(new NotificationCompat.Action(R.drawable.close_app, rejectText, rejectPendingIntent));

            // This later setSmallIcon replaces the icon set on the builder above.
            Notification result = mBuilder.setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notify)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();
            // Notification id 2 is the id cancelled in the ACTION_BLUETOOTH_AUTOSTART branch.
            NaviNotificationCompat.notify(context, result, 2);
        } else if (ACTION_BLUETOOTH_AUTOSTART.equals(action)) {
            // A missing extra reads as 0 and is treated like reject: nothing is stored and the
            // notification is only dismissed.
            int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
            if (actionType == 1) {
                BluetoothAutostartDeviceWithName storedDevice = intent.getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
                if (storedDevice != null) {
                    // Overwrites the entry stored at connect time with the enabled copy; if the id
                    // is no longer stored, storeUnder leaves the list unchanged.
                    deviceStore.storeUnder(storedDevice.getId(), storedDevice);
                    launchAppIfNotRunning(storedDevice.getEnabled());
                }
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(2);
        }
    }

    private void launchAppIfNotRunning(boolean btTrigger) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean contextServiceRunning = false;
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service; finding ContextService means the
            // app is already running and no launch is needed.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ContextService.class.getName().equals(service.service.getClassName())) {
                    contextServiceRunning = true;
                    break;
                }
            }
        }
        if (!contextServiceRunning && btTrigger) {
            // Marks the launch as Bluetooth-triggered; BluetoothActivityMonitor checks this flag
            // before closing the app again.
            settings.putBoolean(RegistryKeys.BLUETOOTH_STARTED_APP, true);
            Intent intentSms = new Intent(context, MicroEmulator.class);
            // NEW_TASK is needed because a broadcast receiver's context is not an activity.
            intentSms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentSms.putExtra(EXTRA_STARTED_BY_BLUETOOTH, true);
            context.startActivity(intentSms);
        }
    }
}
