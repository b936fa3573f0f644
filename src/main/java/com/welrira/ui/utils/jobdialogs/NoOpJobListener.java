/*
 * Ignores all three callbacks, so a subclass only overrides the ones it needs.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

public class NoOpJobListener<V, T extends CancelableJob<V>> implements JobListener<V, T> {
	private static final String TAG = NoOpJobListener.class.getName();
	@Override
	public void onFailure(T job, JobException exception) {
	}

	@Override
	public void onResult(T job, V result) {
	}

	@Override
	public void onSuccess(T job) {
	}
}
