/*
 * Receives the click and dismiss broadcasts of the notifications that NotificationBuilder posts,
 * plus a package-replaced action. It acts only when InstalledAppDetector reports no Navi app. A
 * click first starts the forwarded activity. Then a click or a dismissal is passed to GcmService
 * under a wake lock as a NOTIFICATION_HANDLED intent, carrying the outcome and the notification
 * id. The package-replaced action only sets the forced-registration flag, and any other action is
 * ignored.
 */
package com.welrira.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.utils.InstalledAppDetector;

public class GcmActionReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        final ClientEventLogger logger = ClientEventLogger.getInstance();
        logger.log(LogCategory.SYSTEM, "Broadcasting", "GcmActionReceiver onReceive called %s", this);

		if (!InstalledAppDetector.hasInstalledNaviApp(context)) {
            String logAction;
            String action = intent.getAction();
            // Defaults to -1 when the extra is absent, and that value is passed on to GcmService
            // unchanged.
            long notificationId = intent.getLongExtra("extra.id", -1);
            if ((context.getPackageName() + ".gcm.ON_NOTIFY_CLICKED").equals(action)) {
                logAction = "forward";
                if (intent.hasExtra("forward")) {
                    context.startActivity(intent.<Intent>getParcelableExtra("forward"));
                }
            } else if ((context.getPackageName() + ".gcm.ON_NOTIFY_CANCELLED").equals(action)) {
                logAction = "cancelled";
            } else if ((context.getPackageName() + ".action.WELRIRA_PACKAGE_REPLACED").equals(action)) {
                // Returns before GcmService is started, so this action sends no report to the
                // server.
                GcmRegistrationForcer.forceRegistration(context);
                return;
            } else {
                return;
            }

            Intent serviceIntent = new Intent(context, GcmService.class);
            serviceIntent.setAction(context.getPackageName() + ".gcm.NOTIFICATION_HANDLED");
            serviceIntent.putExtra("log", logAction);
            serviceIntent.putExtra("extra.id", notificationId);
            // The wake lock taken here is released when GcmService calls completeWakefulIntent in
            // onDestroy.
            startWakefulService(context, serviceIntent);

        }
	}

}
