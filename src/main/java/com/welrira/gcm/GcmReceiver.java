/*
 * Redirects incoming GCM broadcasts to GcmService under a wake lock, unless InstalledAppDetector
 * reports a Navi app, in which case the broadcast is only logged. The intent keeps its action and
 * extras and only gains GcmService in this package as its component. RESULT_OK is set as the
 * result for an ordered broadcast.
 */
package com.welrira.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.utils.InstalledAppDetector;

public class GcmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        final ClientEventLogger logger = ClientEventLogger.getInstance();
        logger.log(LogCategory.SYSTEM, "Broadcasting", "GcmReceiver onReceive called %s", this);
        if (!InstalledAppDetector.hasInstalledNaviApp(context)) {
			final ComponentName comp = new ComponentName(context.getPackageName(), GcmService.class.getName());
			startWakefulService(context, intent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		}
	}
}
