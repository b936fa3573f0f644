/*
 * Pairs a finished job with either its JobResult or its JobException. Each public constructor
 * leaves the other field null, and resumeFor checks error first.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

final class JobOutcome<V, T extends CancelableJob<V>> {
	final JobResult<V> result;
	final JobException error;
	final T job;

	private JobOutcome(T job, JobResult<V> result, JobException error) {
			this.job = job;
			this.result = result;
			this.error = error;
	}
	JobOutcome(T job, JobException error) {
			this(job, null, error);
	}
	
	JobOutcome(T job, JobResult<V> result) {
			this(job, result, null);
	}
}
