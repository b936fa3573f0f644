/*
 * Timer task that, each time it fires, submits a ServiceBindJob for the given NavigationService to
 * the JobExecutor with no listener and no work indicator, so nothing here observes the outcome.
 */
package com.welrira.services.core;

import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ServiceBindJob;
import com.welrira.services.WorkIndicator;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;

import java.util.TimerTask;

public final class JobTimerTask extends TimerTask {

	private final NavigationService job;
	private final JobExecutor dispatcher;

	public JobTimerTask(final JobExecutor dispatcher, final NavigationService job) {
		this.dispatcher = dispatcher;
		this.job = job;
	}

	@Override
	public final void run() {
		this.dispatcher.executeWithIndicator((JobListener) null,
				(CancelableJob) new ServiceBindJob(this.job), (WorkIndicator) null);
	}
}
