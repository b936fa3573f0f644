/*
 * Per-client-class bookkeeping for JobExecutor's client path. It holds the waiters still running,
 * at most one undelivered outcome, and the client currently registered for resumed delivery.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JobRegistry {
	private final Map<Class<? extends JobClient>, List<PendingJob>> waitersByClass = new HashMap<Class<? extends JobClient>, List<PendingJob>>();

	final Map<Class<? extends JobClient>, JobOutcome<?, ? extends CancelableJob<?>>> failedResults = new HashMap<Class<? extends JobClient>, JobOutcome<?, ? extends CancelableJob<?>>>();

	public final Map<Class<? extends JobClient>, JobClient> resumeTargets = new HashMap<Class<? extends JobClient>, JobClient>();

	JobRegistry() {
	}

	/**
	 * Creates and stores an empty list on first lookup, so callers never see null, though emptied
	 * lists stay in the map.
	 */
	final List<PendingJob> getWaiters(Class<? extends JobClient> clientClass) {
		List<PendingJob> bucket = waitersByClass.get(clientClass);
		if (bucket == null) {
			waitersByClass.put(clientClass, bucket = new ArrayList<PendingJob>());
		}
		return bucket;
	}

	final void removeWaiter(Class<? extends JobClient> clientClass, PendingJob p) {
		getWaiters(clientClass).remove(p);
	}
}
