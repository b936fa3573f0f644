/*
 * Tracks whether the device is on a charger and its battery fraction, and logs only when either
 * value changes. The constructor registers an inner receiver for the sticky battery-changed
 * broadcast and processes the returned current intent at once, so state is filled before any later
 * broadcast arrives. Each later broadcast reaches handleBatteryIntent through the receiver, which
 * first logs itself to the client event log.
 */
package com.welrira.services.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;

public final class BatteryStateMonitor {
    private float batteryLevel;
    private boolean charging;
    final Context context;
    final BatteryReceiver batteryReceiver = new BatteryReceiver();
    private final EventLogger logger;

    final class BatteryReceiver extends BroadcastReceiver {
        BatteryReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "BatteryReceiver onReceive called %s", this);
            BatteryStateMonitor.this.handleBatteryIntent(intent);
        }
    }

    BatteryStateMonitor(Context context, EventLogger logger) {
        this.context = context;
        this.logger = logger;
        Intent intent = this.context.registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent != null) {
            // registerReceiver returns the current sticky battery intent, if there is one, so the
            // initial state comes from it without waiting for a change.
            handleBatteryIntent(intent);
        } else {
            this.charging = false;
        }
    }

    final void handleBatteryIntent(Intent intent) {
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            boolean nowCharging;
            int plugged = intent.getIntExtra("plugged", -1);
            // Plugged values 1 and 2 are the AC and USB charger constants; any other value,
            // including the -1 default when the extra is absent, counts as not charging.
            if (plugged == 1 || plugged == 2) {
                nowCharging = true;
            } else {
                nowCharging = false;
            }
            // The flag starts false, so a device already on a charger at construction logs one
            // change from false to true.
            if (nowCharging != this.charging) {
                this.charging = nowCharging;
                this.logger.log(LogCategory.BATTERY, "level", "chargerPlugged: %s", Boolean.valueOf(this.charging));
            }
            // Level divided by scale gives a fraction, e.g. level 45 and scale 100 give 0.45.
            float level = ((float) intent.getIntExtra("level", -1)) / ((float) intent.getIntExtra("scale", -1));
            // The field starts at 0, so the first nonzero reading is logged as a change from 0.0.
            if (this.batteryLevel != level) {
                this.logger.log(LogCategory.BATTERY, "level", "battery: %s->%s, plugged: %s", Float.valueOf(this.batteryLevel), Float.valueOf(level), Boolean.valueOf(this.charging));
                this.batteryLevel = level;
            }
        }
    }
}
