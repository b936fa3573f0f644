/*
 * Runs debounced nickname queries as network jobs and routes their results back to a
 * SocialCallback. scheduleQuery posts a delayed runnable on the main thread that replaces any
 * earlier pending one, and when it fires it submits a job through the activity's job executor with
 * this controller as the client. The executor's showProgress sets the busy flag, and the listener
 * from getListener clears it and turns the response into onMessage or onNicknamesLoaded, followed
 * by onDismissed. Subclasses change only which job is created and how its result is read.
 */
package com.welrira.socialized;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FilteredJob;
import com.welrira.jobs.NetworkJob;
import com.welrira.net.protocol.errors.UserNicknameResponse;
import com.welrira.services.context.ContextService;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobListener;

public class SocialController implements JobClient {
	private final class DelayedQueryRunnable implements Runnable {
		private final String query;
		private final String nickname;

		DelayedQueryRunnable(String query, String nickname) {
			this.query = query;
			this.nickname = nickname;
		}

		@Override public final void run() {
			// Cleared first, so a later scheduleQuery does not try to remove a runnable that has
			// already run.
			pendingQuery = null;
			final ContextService ctx = activity.getContextService();
			// If there is no context service, the query is dropped and onFinished is not called.
			if (ctx != null) {
				ctx.jobExecutor.executeFor(createJob(ctx, nickname, query), SocialController.this);
				callback.onFinished();
			}
		}
	}

	public final BaseActivity activity;
	public final Handler handler;
	public DelayedQueryRunnable pendingQuery;
	protected final SocialCallback callback;
	/**
	 * Guards busy, which showProgress and the listener callbacks write and isBusy reads.
	 */
	final Object lock = new Object();
	volatile boolean busy;
	
	SocialController(BaseActivity activity, SocialCallback callback) {
		this.activity = activity;
		this.callback = callback;

		this.handler = new Handler(Looper.getMainLooper());
		
		// The activity's context service must already be non-null when the controller is
		// constructed.
		this.activity.getContextService().jobExecutor.resumeFor(this, false);
	}

	public final boolean isBusy() {
		synchronized(lock) {
			return busy;
		}
	}

	@NonNull protected NetworkJob createJob(final ContextService c, final String s, final String s1) {
		return new FilteredJob(s, s1, c.getClientConfig(), callback);
	}
	
	/**
	 * Each call cancels the pending query, so only the last call within 750 ms runs, and a null
	 * query just cancels. Example: calls at 0 ms and 500 ms submit one job, at about 1250 ms.
	 */
	public final void scheduleQuery(String q, String nickname) {
		if (pendingQuery != null)
			handler.removeCallbacks(pendingQuery);
		if (q != null)
			handler.postDelayed(pendingQuery = new DelayedQueryRunnable(q, nickname), 750);
	}
	
	final boolean isActivityAlive() {
		return !activity.isFinishing();
	}

	@Override public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
		return new JobResultCallback() {
			@Override protected final void handleResult(final CancelableJob j, final Object resultObj) {
				if (j instanceof FilteredJob && resultObj instanceof UserNicknameResponse) {
					final FilteredJob job = (FilteredJob) j;
					final UserNicknameResponse result = (UserNicknameResponse) resultObj;
					showResult(result.getNickname(), result.getProposals(), result.isAccountExisting(), job.key);
				}				
			}
		};
	}

	@Override public final <V, T extends CancelableJob<V>> void showProgress(final String description, final boolean canCancel, final T job) {
		synchronized(lock) {
			busy = true;
		}
	}	

	abstract class JobResultCallback<V, T extends CancelableJob<V>> implements JobListener<V, T> {
		/**
		 * Busy is cleared before the value reaches the subclass hook, so handleResult already sees
		 * the controller as idle.
		 */
		@Override public final void onResult(T t, V value) {
			synchronized(lock) {
				busy = false;
			}
			handleResult(t, value);
		}
		
		protected abstract void handleResult(T t, V value);
		
		@Override public final void onSuccess(T t) {
			synchronized(lock) {
				busy = false;
			}
			
			if (isActivityAlive()) {
				callback.onDismissed();
			}
		}
		
		@Override public final void onFailure(T t, JobException exception) {
			synchronized(lock) {
				busy = false;
			}

			if (isActivityAlive()) {
				callback.onDismissed();
			}
			
			// The error is shown even while the activity is finishing; only the dismissal is
			// skipped.
			ErrorResponseHandler.showError(exception, activity, false);
		}
		
		/**
		 * A non-null nickname takes priority and only its key is reported. Otherwise non-empty
		 * proposals are passed on, and with neither, only onDismissed fires. Each step requires
		 * the activity to be alive.
		 */
		protected final void showResult(final String nickname, final String[] proposals, final boolean isAvailable, final String key) {
			if (isActivityAlive()) {
				if (nickname != null) {
					callback.onMessage(key);
				} else if (proposals != null && proposals.length > 0) {
					callback.onNicknamesLoaded(proposals, key, isAvailable);
				}
			}
			if (isActivityAlive()) {
				callback.onDismissed();
			}		
		}
	}
}
