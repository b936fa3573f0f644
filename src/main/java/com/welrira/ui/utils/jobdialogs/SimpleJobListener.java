/*
 * Funnels every outcome into onDone(). onFailure is final, so failures always reach onDone, while
 * onResult and onSuccess may be overridden.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

public abstract class SimpleJobListener<V, T extends CancelableJob<V>> implements JobListener<V, T> {
	@Override
	public void onResult(T job, V result) {
		onDone();
	}

	@Override
	public final void onFailure(T job, JobException exception) {
		onDone();
	}

	@Override
	public void onSuccess(T job) {
		onDone();		
	}

	public abstract void onDone();
}
