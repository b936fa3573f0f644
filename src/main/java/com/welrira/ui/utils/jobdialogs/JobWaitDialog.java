/*
 * A cancelable progress dialog for one job id that closes when a finished broadcast for that id
 * arrives over LocalBroadcastManager. The id, message and minimum display time travel in the
 * fragment arguments. The receiver ignores broadcasts while the activity is not resumed and defers
 * dismissal until the minimum time has passed. onCancel asks for the job to be cancelled.
 */
package com.welrira.ui.utils.jobdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.services.core.IntentAction;
import com.welrira.services.core.JobAction;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

public final class JobWaitDialog extends BaseDialog {
	private BroadcastReceiver receiver;

	public static JobWaitDialog newInstance(long jobId, String message) {
		return newInstance(jobId, message, 0L);
	}

	public static JobWaitDialog newInstance(long jobId, String message, long minimumTime) {
		JobWaitDialog dialog = new JobWaitDialog();

		Bundle arguments = new Bundle();
		arguments.putLong("param.job_id", jobId);
		arguments.putString("param.message", message);
		arguments.putLong("param.time", minimumTime);
		dialog.setArguments(arguments);

		return dialog; 
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		final AlertDialog dialog = AlertDialogBuilder.createProgressDialog(getActivity(), getArguments().getString("param.message"));
		// The deadline is counted from each onCreateDialog call on the uptime clock, which
		// Handler.postAtTime also uses. With a minimum of 0, any broadcast dismisses at once.
		final long deadline = SystemClock.uptimeMillis() + getArguments().getLong("param.time");
		receiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// Broadcasts for other job ids are ignored. The host activity must be a
				// BaseActivity, or the cast fails.
				if (intent.getExtras().getLong("param.job_id") == getArguments().getLong("param.job_id")) {
					// Not resumed: nothing yet, onResume asks for the job's status again. Too early:
					// the broadcast is re-sent at the deadline instead of dismissing.
					if (getActivity() == null || !((BaseActivity)getActivity()).getResumed()) {
						return;
					}
					if (deadline > SystemClock.uptimeMillis()) {
						// Example: a dialog created at uptime 10000 with a minimum of 1500 has a
						// deadline of 11500. A broadcast at 10800 is re-sent at 11500, and that
						// one dismisses the dialog.
						new Handler().postAtTime(new Runnable() {
							@Override
							public void run() {
								sendFinishedBroadcast(getActivity(), getArguments().getLong("param.job_id"));
							}
						}, deadline);
						return;
					} else {
						dialog.dismiss();
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.welrira.actions.ACTION_JOB_FINISHED"));
		// Back cancels the dialog and triggers onCancel; touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Asks for the job's status (after onCreateDialog has registered the receiver), so a job
		// that ended before registration, or while the screen was paused, can still close the
		// dialog once the screen is resumed (and its minimum time has passed).
		JobAction.start(IntentAction.QUERY_JOB_STATUS, getActivity(), getArguments().getLong("param.job_id"));
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		JobAction.start(IntentAction.CANCEL_JOB, getActivity(), getArguments().getLong("param.job_id"));
		super.onCancel(dialog);
	}

	@Override
	public final void onDestroyView() {
		// Pairs with the registration in onCreateDialog so that a destroyed view leaves no
		// receiver behind.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	static void sendFinishedBroadcast(Context context, long jobId) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.welrira.actions.ACTION_JOB_FINISHED").putExtra("param.job_id", jobId));
	}
}
