/*
 * Implements the ConnectionHost callbacks with logging, debug-only behavior and a stopped flag. A
 * server change is logged and, in debug mode, also shown as a toast; a lost connection is logged
 * and, outside debug mode, clears the stored server list. getMsisdn returns a fake number from
 * settings only in debug mode, and onStopped sets the flag that isUsingGcm reports.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.welrira.configuration.DebugFlags;
import com.welrira.net.protocol.Endpoint;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

public final class ConnectionStateListener implements ConnectionHost {
    final Context context;
    private final RoamingListener networkMonitor;
    private final EventLogger logger;
    private final DefaultSettingsStore settings;
    private boolean stopped;

    public ConnectionStateListener(EventLogger logger, DefaultSettingsStore settings, RoamingListener networkMonitor, Context context) {
        this.logger = logger;
        this.settings = settings;
        this.networkMonitor = networkMonitor;
        this.context = context;
    }

    @Override
    public final void onConnectionLost() {
        this.logger.log(LogCategory.BATTERY, "Connection", "Unable to connect.");
        if (!DebugFlags.debugMode) {
            // Outside debug mode each failure drops the stored server list; in debug mode the list
            // is kept.
            this.settings.remove(RegistryKeys.SERVERS_LIST_KEY);
        }
    }

    @Override
    public final boolean isConnectionAllowed() {
        // Returns the negation of the roaming listener's isDataAllowed, so when that reports true
        // this reports false.
        return !this.networkMonitor.isDataAllowed();
    }

    @Override
    public final String getMsisdn() {
        if (!DebugFlags.debugMode) {
            // Outside debug mode no MSISDN is supplied at all.
            return null;
        }
        return this.settings.getString(RegistryKeys.FAKE_MSISDN);
    }

    @Override
    public final void onStopped() {
        // No method here clears the flag, so once stopped this instance reports true from
        // isUsingGcm from then on.
        this.stopped = true;
    }

    @Override
    public final void onServerChanged(final Endpoint endpoint) {
        this.logger.log(LogCategory.BATTERY, "Connection", "Connected to %s", endpoint);
        if (DebugFlags.debugMode) {
            // Toasts must be shown on the main thread, so the message is posted to the main
            // looper.
            new Handler(this.context.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(ConnectionStateListener.this.context, "Connected to: " + endpoint, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public final boolean isUsingGcm() {
        // Once the host has stopped, only the push (GCM) traffic may go out.
        return this.stopped;
    }
}
