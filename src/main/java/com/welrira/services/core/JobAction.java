/*
 * Carries a job id in an Intent under "extra.job_id"; start sends it through an IntentAction, and
 * reading an intent without that extra yields -1.
 */
package com.welrira.services.core;

import android.content.Context;
import android.content.Intent;

public final class JobAction extends IntentExtra {
	final long jobId;

	public static void start(IntentAction action, Context context, long job) {
		action.send(context, new JobAction(job));
	}
	
	private JobAction(long job) {
		this.jobId = job;
	}

	JobAction(Intent intent) {
		this(intent.getLongExtra("extra.job_id", -1L));
	}
	
	@Override
	final Intent applyTo(Intent intent) {
		return intent.putExtra("extra.job_id", this.jobId);
	}
}
