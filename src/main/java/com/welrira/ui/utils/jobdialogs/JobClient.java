/*
 * Supplies the listener for a job's outcome and shows progress while the job runs.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

public interface JobClient {
	<V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job);

	<V, T extends CancelableJob<V>> void showProgress(String tag, boolean silent, T job);
}
