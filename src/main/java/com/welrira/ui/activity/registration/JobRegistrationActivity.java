/*
 * Base for registration screens that run a job before the regulatory notice. showRegulatoryNotice
 * is overridden to post, on the main looper, execution of the subclass's buildJob and to switch
 * the Next button into a disabled please-wait state. Subclasses call continueRegulatory to reach
 * the notice itself. The job executor is resumed for this client when the service binds and
 * unregistered on pause. showJobError shows a non-cancelable warning whose OK restores the Next
 * button to Continue.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.logging.DebugLog;
import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ProgressButton;

public abstract class JobRegistrationActivity extends GhostRegistrationActivity implements JobClient {
	private Handler handler; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper so that posted work runs on the UI thread.
		handler = new Handler(getMainLooper());
		// Replaces the layout set by the superclass with the wait cover that holds nextButton,
		// which the posted runnable and the error reset both use.
		setContentView(R.layout.brands_registration_wait_cover);
	}
	
	@Override
	protected void onServiceBound(boolean refreshed, ContextService service) {
		super.onServiceBound(refreshed, service);
		DebugLog.isEnabled();
		// Pairs with the unregister in onPause, so this client is attached to the executor only
		// while the activity is active.
		getJobExecutor().resumeFor(this, false);
	}
	
	@Override
	protected void onPause() {
		JobExecutor jobExecutor = getJobExecutor();
		if (jobExecutor != null) jobExecutor.unregister(this);
		super.onPause();
	}
	
	protected abstract CancelableJob buildJob();
	
	@Override
	protected final void showRegulatoryNotice() {
		// The job and the button change run later from the handler, not inside the caller's stack.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				final JobExecutor jobExecutor = getJobExecutor();
				jobExecutor.executeFor(
						buildJob(), JobRegistrationActivity.this);
				final ProgressButton button = (ProgressButton) findViewById(R.id.nextButton);
				button.showProgress();				
				button.setText(R.string.please_wait);
				button.setEnabled(false);
			}
		});
	}

	protected final void continueRegulatory() {
		// Calls GhostRegistrationActivity's version directly, skipping the override above, so the
		// notice actually opens.
		super.showRegulatoryNotice();
	}
	
	@Override
	public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
		return null;
	}

	@Override
	public final <V, T extends CancelableJob<V>> void showProgress(
			String message, boolean visible, T job) {
	}
	
	public void onNext(View v) {
		showRegulatoryNotice();
	}

	protected final void showJobError(JobException detail) {
		final String message = detail.describe(getResources());
		// When the error has no description, a generic service-unavailable message is shown
		// instead.
		if (message != null) {
			showErrorWithRetry(message);
		} else {
			showErrorWithRetry(getString(R.string.service_temporarily_unavailable));
		}
	}

	private void showErrorWithRetry(final String message) {
		final ProgressButton next = (ProgressButton) findViewById(R.id.nextButton);
		showErrorDialog(message, new Runnable() {
			@Override
			public final void run() {
				next.setVisibility(View.VISIBLE);
				next.hideProgress();
				next.setText(R.string.do_continue);
				next.setEnabled(true);
				}
		});
	}
	
	protected final void showErrorDialog(String message, final Runnable onOk) {
		new AlertDialogBuilder(this)
		.setTitle(R.string.warning_with_exclamation)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// The button reset runs before the dialog is dismissed.
				onOk.run();
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.show();
	}
}
