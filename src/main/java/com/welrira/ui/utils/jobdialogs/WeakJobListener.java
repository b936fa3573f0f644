/*
 * Holds both the listener and its owner weakly, so it keeps neither alive. It forwards a callback
 * only while the listener is still reachable and the owner counts as alive. isLive applies the
 * same test, which lets LiveListenerGroup skip this listener once either check fails.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

import java.lang.ref.WeakReference;

public final class WeakJobListener<V, T extends CancelableJob<V>> implements LiveJobListener<V, T> {
	private final WeakReference<JobListener<V, T>> listener;
	private final WeakReference<Liveness> owner;

	public WeakJobListener(JobListener<V, T> listener, Liveness owner) {
		// The caller must keep a strong reference to the listener elsewhere, or it may be
		// collected and its callbacks dropped.
		this.listener = new WeakReference<JobListener<V, T>>(listener);
		this.owner = new WeakReference<Liveness>(owner);
	}

	@Override
	public final void onResult(T job, V result) {
		JobListener<V, T> listener = this.listener.get();
		if (listener != null && isOwnerAlive()) {
			listener.onResult(job, result);
		}
	}

	@Override
	public final void onSuccess(T job) {
		JobListener<V, T> listener = this.listener.get();
		if (listener != null && isOwnerAlive()) {
			listener.onSuccess(job);
		}
	}

	@Override
	public final void onFailure(T job, JobException error) {
		JobListener<V, T> listener = this.listener.get();
		if (listener != null && isOwnerAlive()) {
			listener.onFailure(job, error);
		}
	}
	
	@Override
	public final boolean isLive() {
		return isOwnerAlive() && listener.get() != null;
	}
	
	private boolean isOwnerAlive() {
		Liveness liveness = owner.get();
		// A collected owner counts as alive, so only a reachable owner returning false stops
		// delivery. For example, if the owner is gone but the listener is reachable, callbacks
		// still go through.
		return liveness == null || liveness.isAlive();
	}

	public interface Liveness {
		boolean isAlive();
	}
}
