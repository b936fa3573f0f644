/*
 * Decides whether an app launch triggered by Bluetooth should be closed again, using Bluetooth
 * disconnects, activity recognition and foreground changes. Bluetooth events set the connected
 * flag, activity events set btEnabled, and both paths call evaluateState. It closes the app only
 * if Bluetooth started it, btEnabled is true, the flag is set and no foreground use was seen. If
 * no activity result arrives, a timer scheduled once treats btEnabled as true after five minutes.
 */
package com.welrira.bluetooth;

import android.content.Context;

import com.welrira.lifecycle.callbacks.ForegroundCallbacks;
import com.welrira.lifecycle.callbacks.ForegroundListener;
import com.welrira.services.background.BackgroundNotifier;
import com.welrira.services.background.NotificationPresenter;
import com.welrira.services.core.IntentAction;
import com.welrira.services.useractivity.ActivityListener;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BluetoothActivityMonitor implements BluetoothConnectionListener, ForegroundListener, ActivityListener {
    private final BackgroundNotifier notifier;
    /**
     * Null until an activity callback or the timeout supplies a value; evaluateState treats null
     * as not yet known and takes no shutdown action.
     */
    private Boolean btEnabled = null;
    private boolean connected;
    /**
     * Latched to true once the app is seen in the foreground and never reset, so any foreground
     * use prevents the automatic shutdown.
     */
    private boolean activityDetected = false;
    private ScheduledExecutorService executor;

    private final ForegroundCallbacks listenerRegistrar;
    private final GpsBasedActivityRecognizer activityRecognizer;
    private final DefaultSettingsStore settings;
    private final Context context;
    private final BluetoothDeviceStore deviceStore;

    public BluetoothActivityMonitor(
            ForegroundCallbacks listenerRegistrar,
            DefaultSettingsStore settings,
            Context context,
            BluetoothDeviceStore deviceStore,
            GpsBasedActivityRecognizer activityRecognizer
    ) {
        this.listenerRegistrar = listenerRegistrar;
        this.listenerRegistrar.addListener(this);
        this.activityRecognizer = activityRecognizer;
        this.activityRecognizer.addListener(this);
        this.settings = settings;
        this.context = context;
        this.deviceStore = deviceStore;
        notifier = new NotificationPresenter(context);
    }

    @Override
    public final void onDeviceDisconnected(String id) {
        BluetoothAutostartDeviceWithName device = deviceStore.find(id);
        // Disconnects of unknown devices or of devices with autostart off are ignored.
        if (device == null || !device.getEnabled()) {
            return;
        }
        this.connected = true;
        evaluateState();
    }

    @Override
    public final void onBluetoothOff() {
        this.connected = true;
        evaluateState();
    }

    @Override
    public final void onDeviceConnected() {
        this.connected = false;
    }

    @Override
    public final void onDrivingFinished() {
        btEnabled = true;
        // Cancels the pending timeout; onTimeout also checks btEnabled, so a late run could not
        // override the value just set.
        stopScheduler();
        evaluateState();
    }

    @Override
    public final void onOtherActivity() {
        btEnabled = true;
        stopScheduler();
        evaluateState();
    }

    @Override
    public final void onDrivingMightStart() {
        // No evaluateState here: with btEnabled false the shutdown branch could not fire anyway.
        btEnabled = false;
        stopScheduler();
    }

    @Override
    public final void onVisibilityChanged(boolean backgroundMode) {
        if (!activityDetected && !backgroundMode) {
            activityDetected = true;
        }
    }

    private void evaluateState() {
        if (this.btEnabled == null) {
            if (this.executor == null) {
                // executor is never set back to null, so the five-minute timeout is scheduled at
                // most once per instance, even after stopScheduler.
                this.executor = Executors.newSingleThreadScheduledExecutor();
                this.executor.schedule(this::onTimeout, 5, TimeUnit.MINUTES);
            }
        }

        if (!this.listenerRegistrar.isInBackground()) {
            this.activityDetected = true;
        }

        // Example: the app was started by Bluetooth, btEnabled is true, the flag is set and the
        // app was never in the foreground; the autostop notification is shown, both settings are
        // cleared and KILL_ALL is sent. If it was used in the foreground but is now in the
        // background, only the should-be-closed notification is shown.
        if (settings.getBoolean(RegistryKeys.BLUETOOTH_STARTED_APP) && btEnabled != null && btEnabled && connected) {
            if (!this.activityDetected) {
                notifier.showAutostopNotification();
            } else if (this.listenerRegistrar.isInBackground()) {
                notifier.showShouldBeClosedNotification();
            }
            if (!this.activityDetected) {
                settings.putBoolean(RegistryKeys.BLUETOOTH_STARTED_APP, false);
                settings.putBoolean(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION, false);
                IntentAction.KILL_ALL.send(this.context);
            }
        }
    }

    private void stopScheduler() {
        if (executor != null) {
            // shutdownNow interrupts a running onTimeout, which is why onTimeout checks the
            // interrupt flag first.
            executor.shutdownNow();
        }
    }

    /* package-private */ synchronized void onTimeout() {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        // Applies the default only when no activity result arrived within the five minutes.
        if (this.btEnabled == null) {
            this.btEnabled = true;
            this.evaluateState();
        }
    }
}
