/*
 * Adds isLive() to JobListener so that groups can skip listeners that should no longer be called.
 * StrongJobListener wraps any listener and always reports itself live.
 */
package com.welrira.ui.utils.jobdialogs;

import com.welrira.jobs.CancelableJob;

public interface LiveJobListener<V, T extends CancelableJob<V>> extends JobListener<V, T> {
	public boolean isLive();
	
	public final class StrongJobListener<V, T extends CancelableJob<V>> extends DelegatingJobListener<V, T> implements LiveJobListener<V, T> {
		private StrongJobListener(JobListener<V, T> listener) {
			super(listener);
		}

		public static <V, T extends CancelableJob<V>> LiveJobListener<V, T> wrap(JobListener<V, T> listener) {
				return new StrongJobListener<V, T>(listener);
		}

		@Override
			public final boolean isLive() {
				return true;
			}
	}

}
