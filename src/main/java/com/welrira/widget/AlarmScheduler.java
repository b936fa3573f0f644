/*
 * Schedules the widget's background work with AlarmManager. schedule() sets two repeating RTC
 * alarms: one starts LocationUpdateService every 15 minutes and the other starts SyncIntentService
 * every 5 minutes. runNow() starts both services directly, and the sync service starts 5 seconds
 * after the location service. The inherited context must be set before either call.
 */
package com.welrira.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welrira.o.sync.SyncIntentService;

public final class AlarmScheduler extends WidgetScheduler {
    @Override
    public final void schedule() {
        AlarmManager alarmManager = ((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE));

        PendingIntent locationIntent = PendingIntent.getService(this.context, 0, new Intent(this.context, LocationUpdateService.class).setPackage(this.context.getPackageName()), 0);
        // Cancelling first removes any alarm already registered for an equal PendingIntent before
        // the new repeating one is set.
        alarmManager.cancel(locationIntent);

        PendingIntent syncIntent = PendingIntent.getService(this.context, 0, new Intent(this.context, SyncIntentService.class).setPackage(this.context.getPackageName()), 0);
        alarmManager.cancel(syncIntent);

        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, locationIntent);
        // 300000 ms is 5 minutes, so sync runs three times as often as location, and both alarms
        // first fire at the current time. RTC alarms do not wake the device.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 300000L, syncIntent);
    }

    @Override
    public final void runNow() {
        // This intent carries no clear.cache extra, so LocationUpdateService only asks for a fix
        // while the screen is on.
        this.context.startService(new Intent(this.context, LocationUpdateService.class).setPackage(this.context.getPackageName()));

        // new Handler() binds to the calling thread's Looper, so runNow must be called from a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                AlarmScheduler.this.context.startService(new Intent(AlarmScheduler.this.context, SyncIntentService.class).setPackage(AlarmScheduler.this.context.getPackageName()));
            }
        }, 5000L);
    }
}
