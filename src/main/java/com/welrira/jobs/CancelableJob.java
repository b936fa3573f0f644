/*
 * Base for jobs that compute a value in perform and can be cancelled from another thread. cancel
 * sets the flag first and then notifies the optional listener, and it synchronizes on the job like
 * setCancelListener does, so a listener swap cannot interleave with a cancel.
 */
package com.welrira.jobs;

import com.welrira.exceptions.JobException;

public abstract class CancelableJob<V> {

	private CancelListener cancelListener;
	/**
	 * Volatile so code running perform on another thread can poll it without taking the job's
	 * lock.
	 */
	public volatile boolean cancelled;

	public CancelableJob() {
		cancelListener = null;
	}

	public CancelableJob(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public boolean isCancelable() {
		return true;
	}

	public synchronized void cancel() {
		cancelled = true;
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	public final synchronized void setCancelListener(CancelListener listener) {
		this.cancelListener = listener;
	}

	public abstract V perform() throws JobException;

	public void onFinish() {

	}
}
