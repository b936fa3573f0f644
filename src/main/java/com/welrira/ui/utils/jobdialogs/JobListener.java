/*
 * Receives a job's outcome: a value, a cancellation reported as onSuccess, or a failure.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

public interface JobListener<V, T extends CancelableJob<V>> {
	void onResult(T job, V result);

	void onSuccess(T job);

	void onFailure(T job, JobException exception);
}
