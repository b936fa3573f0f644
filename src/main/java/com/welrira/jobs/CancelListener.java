/*
 * Callback that CancelableJob.cancel runs while holding the job's monitor, after the cancelled
 * flag is set.
 */
package com.welrira.jobs;

public interface CancelListener {

	public void onCancel();

}
