/*
 * Null-tolerant helpers that pass a job outcome to a listener. A cancelled JobResult is reported
 * as onSuccess with no value, and any other result as onResult with its value.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

class JobCallbacks {
	static <V, T extends CancelableJob<V>> void notifyFailure(T job, JobException error, JobListener<V, T> listener) {
		if (listener != null) {
			listener.onFailure(job, error);
		}
	}

	static <V, T extends CancelableJob<V>> void notifyResult(T job, JobResult<V> result, JobListener<V, T> listener) {
		if (listener != null) {
			if (result.cancelled) {
				listener.onSuccess(job);
			} else {
				listener.onResult(job, result.value);
			}
		}
	}
}
