/*
 * Forwards each job callback to every listener it holds, in the order they were added. The loops
 * go through getListeners(), so a subclass that overrides it, as LiveListenerGroup does, decides
 * which members are called.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CompositeJobListener<V, T extends CancelableJob<V>, L extends JobListener<V, T>> implements JobListener<V, T> {
	protected final List<L> listeners = new ArrayList<L>();

	public final void addListener(L listener) {
		// Removing first keeps one entry per equal listener and moves a re-added listener to the
		// end of the call order.
		listeners.remove(listener);
		listeners.add(listener);
	}

	public Collection<L> getListeners() {
		return Collections.unmodifiableCollection(listeners);
	}

	@Override
	public final void onFailure(T job, JobException exception) {
		for (L listener : getListeners()) {
			listener.onFailure(job, exception);
		}
	}

	@Override
	public final void onResult(T job, V result) {
		for (L listener : getListeners()) {
			listener.onResult(job, result);
		}
	}
	
	@Override
	public final void onSuccess(T job) {
		for (L listener : getListeners()) {
			listener.onSuccess(job);
		}
	}
	
}
