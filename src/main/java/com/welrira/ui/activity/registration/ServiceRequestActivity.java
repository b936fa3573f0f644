/*
 * Fetches an OAuth URL, asks for Wi-Fi to be turned off, pings that URL and finishes, returning
 * any pending service from the launching intent. When the service binds and no URL is known yet,
 * an OauthUrlRequest job runs, silently or behind a please-wait dialog depending on the "silent"
 * extra. Its result stores the URL and starts the Wi-Fi request under 1537. That result records
 * restoreWifi and runs an HttpPingJob on the URL. After the ping, or on Back, Wi-Fi is turned back
 * on under 1538 if restoreWifi is set, and then the activity finishes with RESULT_OK. The url and
 * restoreWifi fields survive recreation through saved state.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.HttpPingJob;
import com.welrira.jobs.ProtocolJob;
import com.welrira.net.protocol.errors.OauthUrlResponse;
import com.welrira.net.protocol.request.OauthUrlRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;

public class ServiceRequestActivity extends BaseActivity implements
		JobClient {	
	/**
	 * True when the Wi-Fi request returned RESULT_OK; it decides whether finishing goes through
	 * re-enabling Wi-Fi first.
	 */
	volatile boolean restoreWifi;	
	/**
	 * Null until the URL response arrives; once it is set, including after a restore,
	 * onServiceBound does not fetch it again.
	 */
	String url;	
	private boolean backPressed;
	
	@Override
	protected void onServiceBound(boolean refreshed, ContextService service) {
		super.onServiceBound(refreshed, service);
		final JobExecutor jobExecutor = getJobExecutor();
		// The executor is resumed before any new job is started.
		jobExecutor.resumeFor(this, false);

		if (url == null) {
			final ProtocolJob<OauthUrlResponse> job = new ProtocolJob<OauthUrlResponse>(new OauthUrlRequest(
					service.getClientConfig()),
					OauthUrlResponse.class);

			if (getIntent().getBooleanExtra("silent", false)) {
				jobExecutor.executeFor(job, this);
			} else {
				jobExecutor.executeForDialog(job, this, this,
					getString(R.string.please_wait));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("restore.wifi", this.restoreWifi);
		// The URL is saved only once it is known, so a restore before the fetch leaves it null and
		// the fetch runs again.
		if (url != null) outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreWifi = savedInstanceState.getBoolean("restore.wifi");
		url = savedInstanceState.getString("url");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		if (restoreWifi) {
			WiFiControlSupportActivity.enableWiFi(this, 1538);
		} else { 
			finishWithPendingService();
		}
	}

	final void finishWithPendingService() {
		final Intent intent = new Intent();
		// The pending-service extra is copied into the result only when the launching intent has
		// it.
		final Parcelable extra = getIntent().getParcelableExtra("extra.pending.service");
		if (extra != null) {
			intent.putExtra("extra.pending.service", extra);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
		if (job != null) {
			// The listener is chosen by job type: the URL job leads to the Wi-Fi request and the
			// ping job leads to finishing. Any other type, or null, gets no listener.
			if (job instanceof ProtocolJob) {
				// The cast through raw JobListener lets the anonymous callback be returned under
				// the caller's type parameters.
				return (JobListener<V, T>) (JobListener) new JobCallback() {
					@Override
					public final void onResult(CancelableJob job, Object result) {
						final OauthUrlResponse request = (OauthUrlResponse) result;
						url = request.getOauthUrl();
						WiFiControlSupportActivity.startWiFiRequest(ServiceRequestActivity.this,
								getString(R.string.service_purchase_wifi_disable_msg), 1537, true, false);
					}
				};
			} else if (job instanceof HttpPingJob) {
				return (JobListener<V, T>) (JobListener) new JobCallback() {
					@Override
					public final void onResult(CancelableJob job, Object result) {
						if (restoreWifi) {
							WiFiControlSupportActivity.enableWiFi(ServiceRequestActivity.this, 1538);
						} else {
							finishWithPendingService();
						}
					}};
			}
		}
		return null;
	}

	@Override
	public final <V, T extends CancelableJob<V>> void showProgress(
			String message, boolean visible, T job) {
	}
	
	@Override
	protected void onPause() {
		JobExecutor jobExecutor = getJobExecutor();
		if (jobExecutor != null) jobExecutor.unregister(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case 1537 :
				// Example: RESULT_OK (-1) sets restoreWifi and pings; RESULT_CANCELED (0) leaves
				// it false but still pings; only result 1 cancels and finishes without pinging.
				restoreWifi = resultCode == Activity.RESULT_OK;	
				if (resultCode != 1)
				{
					final JobExecutor jobExecutor = getJobExecutor();
					// With no executor, no ping runs and the activity stays open.
					if (jobExecutor != null) {
						HttpPingJob job = new HttpPingJob(url);
						if (getIntent().getBooleanExtra("silent", false)) {
							jobExecutor.executeFor(job, this);
						} else {
							jobExecutor.executeForDialog(job, this, this,
								getString(R.string.please_wait));
						}
					}
				}
				else
				{
					setResult(RESULT_CANCELED);
					finish();					
				}
				break;
			case 1538 :
				// The activity finishes whatever result the Wi-Fi enable request returned.
				finishWithPendingService();
				break;
			default :
				super.onActivityResultPostService(requestCode, resultCode, data);
				break;
		}
	}

	public static void launch(Activity activity) {
		final Intent intent = new Intent(activity, ServiceRequestActivity.class);
		// Non-silent, so both jobs run behind a please-wait dialog.
		intent.putExtra("silent", false);
		activity.startActivityForResult(intent, 3322);
	}
}
