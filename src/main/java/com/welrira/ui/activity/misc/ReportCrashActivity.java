/*
 * Sends a crash report stored by CrashReporter to a server URL, optionally after asking the user
 * first. The static reportCrash acts only when a stack trace is stored. With an http or https URL
 * it either starts this activity to ask, or sends silently through CrashReportTask; otherwise it
 * shows a toast and discards the report. The activity sends through CrashReportDialogTask, which
 * shows a progress dialog and is handed over across configuration changes. Stored data is cleared
 * after a successful send, when the user declines, or on dialog cancel if the intent asks for it.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.services.core.CrashReporter;
import com.welrira.utils.GeoUtils;
import com.welrira.view.AlertDialogBuilder;

public class ReportCrashActivity extends Activity implements DialogInterface.OnCancelListener {

	private CrashReporter crashReporter;
	private CrashReportDialogTask reportTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.crashReporter = new CrashReporter(this);

		// A non-null value means the activity was recreated while a send was running, so it
		// reattaches to that task instead of starting again.
		final Object savedInstance = getLastNonConfigurationInstance();
		if (savedInstance == null) {
			// Intents built by reportCrash carry no "should.ask" extra, so they fall back to true
			// and always get the dialog.
			final boolean shouldAsk = getIntent().getBooleanExtra("should.ask", true);

			if (shouldAsk) {
				new AlertDialogBuilder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.report_crash_title)
				.setMessage(getString(R.string.report_crash_message) + "\n" + getString(R.string.report_crash_message_prompt))
				.setPositiveButton(R.string.report_crash_send, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final Params params = getReportParams();
						new CrashReportDialogTask(crashReporter).execute(params);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// Declining discards the stored report, so it is not offered again.
						crashReporter.clearStorage();
						finish();
					}
				})
				.setOnCancelListener(this)
				.show();
			}
			else {
				final Params params = getReportParams();
				new CrashReportDialogTask(crashReporter).execute(params);
			}
		}
		else if (savedInstance instanceof CrashReportDialogTask) {
			this.reportTask = (CrashReportDialogTask)savedInstance;
			// Repointing owner makes finishSending finish the new activity. showProgress then
			// builds a fresh dialog, because onRetainNonConfigurationInstance dismissed and nulled
			// the old one.
			this.reportTask.owner = this;
			this.reportTask.showProgress();
		}
	}

	/**
	 * Runs when the confirm dialog is cancelled, for example with the back key. Storage is cleared
	 * and the activity finished only when the intent's flag is true.
	 */
	public void onCancel(DialogInterface dialog) {
		if (getIntent().getBooleanExtra("extra.dispose_handler_on_dialog_cancel", false)) {
			crashReporter.clearStorage();
			finish();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The old dialog belongs to the window being destroyed, so it is dismissed here. Setting
		// it to null lets showProgress recreate it against the new owner.
		if (reportTask != null && reportTask.progressDialog != null) {
			reportTask.progressDialog.dismiss();
			reportTask.progressDialog = null;
		}

		return reportTask;
	}

	private Params getReportParams() {
		return getIntent().getParcelableExtra("params");
	}

	public static void reportCrash(final Context context, final String url, final String message, CrashReporter crashReporter, boolean disposeOnDialogCancel) {
		// A preference "should.ask" of false means sending without starting this activity.
		final boolean skipQuestion = !crashReporter.getPreferences().getBoolean("should.ask", true);

		final SharedPreferences sp = crashReporter.getPreferences();
		final String storedStackTrace = sp.getString("stacktrace", null);
		if (storedStackTrace != null) {
			// diagnostic values, not used further
			crashReporter.getClass().getSimpleName();
			final Object[] logArgs = {storedStackTrace, sp.getString("message", ""), sp.getString("thread", "")};
		}

		if (storedStackTrace != null) {
			// A null URL, or one with any other scheme, takes the else branch, which only shows a
			// toast and deletes the stored trace.
			if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				if (!skipQuestion) {
					final Intent i = new Intent(context, ReportCrashActivity.class);
					i.putExtra("params", new Params(message, url));
					i.putExtra("extra.dispose_handler_on_dialog_cancel", disposeOnDialogCancel);
					context.startActivity(i);
				}
				else {
					final Params report = new Params(message, url);
					new CrashReportTask(crashReporter).execute(report);
				}
			}
			else {
				Toast.makeText(context, R.string.report_crash_message, Toast.LENGTH_LONG).show();
				crashReporter.clearStorage();
			}
		}
	}

	public static void reportCrashDefault(Context context, String url, String stacktrace) {
		reportCrash(context, url, stacktrace, new CrashReporter(context), false);
	}

	/**
	 * Sends one report off the UI thread and returns whether it succeeded. onSent then runs on the
	 * UI thread and clears storage only on success.
	 */
	private static class CrashReportTask extends AsyncTask<Params, Void, Boolean> {

		private final CrashReporter reporter;

		CrashReportTask(CrashReporter reporter) {
			this.reporter = reporter;
		}

		protected Boolean doInBackground(Params... params) {
			return send(params);
		}

		protected void onPostExecute(Boolean result) {
			onSent(result);
		}

		protected Boolean send(Params... params) {
			final Params report = params[0];
			return reporter.sendReport(report.url, report.stackTrace);
		}

		protected void onSent(Boolean result) {
			super.onPostExecute(result);
			if (result)
				reporter.clearStorage();
		}
	}

	/**
	 * Being an inner class lets it reach the activity's crashReporter, intent and string
	 * resources.
	 */
	private final class CrashReportDialogTask extends CrashReportTask {

		ReportCrashActivity owner;
		AlertDialog progressDialog;

		CrashReportDialogTask(CrashReporter reporter) {
			super(reporter);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			this.owner = ReportCrashActivity.this;
			// Registering here lets onRetainNonConfigurationInstance hand this task to the
			// recreated activity.
			this.owner.reportTask = this;
			showProgress();
		}

		@Override
		protected final Boolean send(Params... params) {
			final Params report = params[0];
			return crashReporter.sendReport(report.url, report.stackTrace);
		}

		@Override
		protected final void onCancelled() {
			// Passing null skips the toast and any clearing, and only finishes the owner.
			finishSending(null);
		}

		@Override
		protected final void onSent(Boolean result) {
			super.onSent(result);
			finishSending(result);
		}

		private void finishSending(Boolean result) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
			// Clearing the reference means a later configuration change retains nothing.
			this.owner.reportTask = null;

			if (result != null) {
				// For example, true picks report_sent and false picks the network-error text.
				final int messageId = result ? R.string.report_sent : R.string.error_network_connection;
				// diagnostic values, not used further
				CrashReportDialogTask.this.getClass().getSimpleName();
				final Object[] logArgs = {messageId};
				// The result toast appears only when "should.ask" is true or absent, which is also
				// the case that showed the dialog.
				if (getIntent().getBooleanExtra("should.ask", true))
					Toast.makeText(ReportCrashActivity.this, messageId, Toast.LENGTH_LONG).show();

				if (result)
					ReportCrashActivity.this.crashReporter.clearStorage();
			}

			this.owner.finish();
		}

		final void showProgress() {
			// An existing dialog is reused. Making it non-cancelable stops the back key from
			// dismissing it while the send is running.
			this.progressDialog = this.progressDialog == null
					? AlertDialogBuilder.createProgressDialog(this.owner, this.owner.getString(R.string.please_wait))
							: this.progressDialog;
					this.progressDialog.setCancelable(false);
					this.progressDialog.show();
		}
	}

	/**
	 * Carries the stack trace and the URL through the intent. writeToParcel and the Parcel
	 * constructor must keep the same field order: stackTrace first, then url.
	 */
	public static class Params implements Parcelable {
		public final String stackTrace;
		public final String url;

		public Params(String stackTrace, String url) {
			this.stackTrace = stackTrace;
			this.url = url;
		}

		protected Params(Parcel parcel) {
			this.stackTrace = parcel.readString();
			this.url = parcel.readString();
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(stackTrace);
			dest.writeString(url);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * getParcelableExtra relies on this CREATOR to rebuild Params from the parcel.
		 */
		public static final Creator<Params> CREATOR = new Creator() {

			public Params createFromParcel(Parcel source) {
				return new Params(source);
			}

			public Object[] newArray(int size) {
				return new Params[size];
			}
		};

		/**
		 * Two Params are equal when both the stack trace and the URL match, with null equal to
		 * null.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof Params))
				return false;

			final Params other = (Params)o;
			if (!GeoUtils.equalsNullSafe(this.stackTrace, other.stackTrace))
				return false;
			if (!GeoUtils.equalsNullSafe(this.url, other.url))
				return false;
			return true;
		}
	}
}
