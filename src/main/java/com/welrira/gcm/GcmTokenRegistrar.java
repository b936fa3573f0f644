/*
 * Sends the Firebase token stored in settings to the server through a PushTokenJob. The token is
 * removed from settings only after the job succeeds, so a failed send leaves it for the next call.
 * With no stored token nothing is sent.
 */
package com.welrira.gcm;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.gcm.PushTokenJob;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.Formatter;

public class GcmTokenRegistrar {
	private static final String TAG = GcmTokenRegistrar.class.getSimpleName();

	public final void sendFirebaseToken(final DefaultSettingsStore settings, final JobExecutor jobExecutor) {
		final String token = settings.getString(RegistryKeys.FIREBASE_TOKEN);

		// An empty or absent token skips the job entirely.
		if (!Formatter.isEmpty(token)) {
			JobCallback c2dmCallback = new JobCallback() {
				@Override
				public void onSuccess(CancelableJob job, Object result) {
					settings.remove(RegistryKeys.FIREBASE_TOKEN);
				}

				@Override
				public void onError(CancelableJob job, JobException error) {
					// the token is kept and sent again next time
				}
			};
			jobExecutor.execute(c2dmCallback, new PushTokenJob(token, Integer.valueOf(0)));
		}
	}
}
