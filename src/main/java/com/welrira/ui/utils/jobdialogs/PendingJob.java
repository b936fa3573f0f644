/*
 * A running client job that resumeFor can cancel or show progress for.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

interface PendingJob {
	void cancel();

	String getTag();
	
	boolean isSilent();
	
	CancelableJob getJob();
}
