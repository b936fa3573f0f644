/*
 * On each broadcast, chooses between two protectors. In simple mode it makes sure the hourly job
 * is scheduled and always starts the simple protector; otherwise it starts RoamingProtectorService
 * only while roaming or for its own start action.
 */
package com.welrira.roamingprotector.light;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrira.roamingprotector.light.data.NetworkInterface;
import com.welrira.roamingprotector.light.simple.SimpleRoamingProtectorService;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.roamingprotector.light.util.RoamingSettings;

/**
 * Starts the roaming protector on connectivity changes and on the ACTION_START broadcast. The full
 * protector service is started when roaming or when asked to; in simple mode the periodic
 * RoamingProtectorJobService is scheduled instead and the simple protector checks the network.
 */
public class RoamingProtectorServiceStarter extends BroadcastReceiver {
	static final int JOB_ID = 0x524f414d;
	/**
	 * The job checks for roaming and for a due config fetch once an hour.
	 */
	private static final long JOB_PERIOD = 60 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The start action is prefixed with the package name, and the same string is set on the
		// service intent.
		String startAction = context.getPackageName() + ".roamingprotector.light.ACTION_START";
		NetworkInterface network = NotificationHelper.getNetworkInterface(context);
		// No network interface counts as not roaming.
		boolean roaming = network != null && network.isRoaming();
		if (RoamingSettings.isSimpleRoamingProtector(context)) {
			scheduleJob(context);
			// Also run off roaming, so that leaving the roaming network takes the warning down.
			SimpleRoamingProtectorService.start(context);
		} else if (roaming || startAction.equals(intent.getAction())) {
			context.startService(RoamingProtectorService.intentFor(context).setAction(startAction));
		}
	}

	/**
	 * Schedules the periodic job once; a job already pending keeps its schedule.
	 */
	static void scheduleJob(Context context) {
		// JobScheduler needs API 21, so older devices rely on the broadcasts alone.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler == null) {
			return;
		}
		// Returning on a pending job with this id keeps its hourly period from restarting with
		// every broadcast.
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			if (job.getId() == JOB_ID) {
				return;
			}
		}
		// The job is not persisted, so it is gone after a reboot until this receiver schedules it
		// again.
		scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, RoamingProtectorJobService.class))
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
				.setPeriodic(JOB_PERIOD)
				.setPersisted(false)
				.build());
	}
}
