/*
 * Broadcast entry point for offline reminders. After logging, it stops if InstalledAppDetector
 * reports an installed navigation app; otherwise it passes the intent's action on to
 * OfflineNotifier, which schedules, shows or cancels reminders.
 */
package com.welrira.services.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.utils.InstalledAppDetector;

public class NotificationTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting",
            "NotificationTriggerReceiver onReceive called %s", this);

        new StringBuilder("notf --> notification receiver action: ").append(intent != null ? intent.getAction() : null);
        final boolean ignoreNotificationThanReason = InstalledAppDetector.hasInstalledNaviApp(context);
        if (ignoreNotificationThanReason) {
            return;
        }

        // planuj scheduler notyfikacji od razu po uaktualnieniu aplikacji
        if ((context.getPackageName() + ".action.WELRIRA_PACKAGE_REPLACED").equals(
                intent.getAction())) {
            // After scheduling, the receiver still goes on to checkAndNotify below, because the
            // package-replaced action is not NOTIFY_FIRST.
            OfflineNotifier.scheduleReminder(context);
        }

        final OfflineNotifier notifier = new OfflineNotifier(context);
        // NOTIFY_FIRST is the action that scheduleReminder puts on its alarm, so it triggers the
        // first prompt through cancelReminder. Every other action runs the timed checks.
        if ("com.welrira.action.NOTIFY_FIRST".equals(intent.getAction())) {
            notifier.cancelReminder();
        } else {
            notifier.checkAndNotify();
        }
    }
}
