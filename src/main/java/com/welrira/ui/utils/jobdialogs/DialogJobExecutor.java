/*
 * Starts jobs through the inherited JobExecutor and pairs each one with a JobWaitDialog keyed by
 * its job id. Both execute methods start the job first and only then, on a resumed host, show the
 * dialog under the fragment tag progress_dialog. They return true whenever the id is valid,
 * whether or not a dialog was shown. The dialog closes on a finished broadcast for the same id,
 * sent when the job finishes or, after a cancel, once the id has left jobsById.
 */
package com.welrira.ui.utils.jobdialogs;

import android.content.Context;

import com.welrira.jobs.CancelableJob;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.services.WorkIndicator;
import com.welrira.services.remote.ConnectionRunnable;

/**
 * Executor that shows a wait dialog for a started job, but only when the caller is resumed.
 */
public final class DialogJobExecutor extends JobExecutor {
	public DialogJobExecutor(Context context, ConnectionRunnable connectionRunnable, JobListenerRegistrar registrar) {
		super(context, connectionRunnable, registrar);
	}

	@Override
	public final <V, T extends CancelableJob<V>> boolean executeWithHandler(
		final JobListener<V, T> callback,
		final T job,
		final WorkIndicator indicator,
		final String tag,
		final JobHost callerFragment,
		final long timeout) {
		boolean started = false;
		// An invalid id means nothing started, so no dialog is shown and false is returned.
		long jobId = this.startJob(callback, job, tag, false, indicator);
		if (isValidJobId(jobId)) {
			// The dialog is shown only on a resumed host, to avoid showing a fragment after state
			// is saved; the job still runs and counts as started.
			if (callerFragment != null && callerFragment.getResumed()) {
				// This variant passes the timeout on to the dialog; the one in executeForDialog
				// does not.
				JobWaitDialog.newInstance(jobId, tag, timeout).show(callerFragment.getSupportFragmentManager(), "progress_dialog");
			}

			started = true;
		}

		return started;
	}

	@Override
	public final <V, T extends CancelableJob<V>> boolean executeForDialog(T job, JobClient callback, JobHost callerFragment, String tag) {
		boolean started = false;
		// Uses startJobFor with a JobClient instead of a JobListener and indicator; otherwise the
		// flow matches executeWithHandler.
		long jobId = this.startJobFor(callback, job, tag, false);
		if (isValidJobId(jobId)) {
			if (callerFragment != null && callerFragment.getResumed()) {
				JobWaitDialog.newInstance(jobId, tag).show(callerFragment.getSupportFragmentManager(), "progress_dialog");
			}

			started = true;
		}

		return started;
	}

	/**
	 * Tells the wait dialog for this id that the job has finished so it can close.
	 */
	@Override
	protected final void onJobFinished(Context context, long jobId) {
		JobWaitDialog.sendFinishedBroadcast(context, jobId);
	}

	@Override
	public final void onJobCancelled(Context context, long jobId) {
		// The finished broadcast is sent only once the job is no longer tracked, so a dialog is
		// never closed while the job is still live.
		if (!this.jobsById.containsKey(jobId)) {
			JobWaitDialog.sendFinishedBroadcast(context, jobId);
		}

	}
}
