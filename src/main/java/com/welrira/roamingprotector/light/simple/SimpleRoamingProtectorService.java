/*
 * Each start enqueues a check that reads the current network and a stored flag. The first check
 * while roaming shows the warning and sets the flag; a later check off roaming cancels the
 * notification and clears the flag. The flag lives in the TrafficStore preferences, so it lasts
 * between runs.
 */
package com.welrira.roamingprotector.light.simple;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.welrira.Orange.R;
import com.welrira.roamingprotector.light.TrafficStore;
import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.roamingprotector.light.util.RoamingSettings;
import com.welrira.ui.activity.core.RoamingWarningActivity;

/**
 * The simple roaming protector, used where per-app traffic cannot be read: it counts no traffic
 * and only warns, once per roaming stay, that mobile data is used abroad. Leaving the roaming
 * network takes the warning down.
 */
public class SimpleRoamingProtectorService extends JobIntentService {
	private static final int JOB_ID = 0x53524f41;
	private static final String WARNED = "simple.warned";

	public static void start(Context context) {
		// Every start uses the same job id, as enqueueWork requires for one service class.
		enqueueWork(context, SimpleRoamingProtectorService.class, JOB_ID, new Intent(context, SimpleRoamingProtectorService.class));
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		TrafficStore store = TrafficStore.from(this);
		NetworkInterface network = NotificationHelper.getNetworkInterface(this);
		// With no network interface, neither branch runs and the flag stays as it was.
		if (network != null && network.isRoaming()) {
			if (!store.moreArchivePrefs.getBoolean(WARNED, false)) {
				String text = getString(R.string.data_roaming_warning);
				NotificationHelper.showNotification(this, RoamingWarningActivity.class, text, text,
						RoamingSettings.isVibrationEnabled(this), RoamingSettings.isSoundEnabled(this), false, true);
				// commit writes before returning, so the next queued check already sees the flag.
				store.moreArchivePrefs.edit().putBoolean(WARNED, true).commit();
			}
		} else if (network != null && store.moreArchivePrefs.getBoolean(WARNED, false)) {
			// Back on a home or Wi-Fi network: the next roaming stay warns again.
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(6);
			store.moreArchivePrefs.edit().putBoolean(WARNED, false).commit();
		}
	}
}
