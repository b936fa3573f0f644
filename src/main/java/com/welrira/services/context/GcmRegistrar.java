/*
 * Reacts to server login results for push registration. Error codes either store encoded SSO
 * tokens or mark the registration as migrated. On authorization it compares the server's sorted
 * sender list with the stored one and either registers straight away or unregisters first. A
 * successful registration records the id, sender list and version, then sends the id to the server
 * with PushTokenJob. Every job runs on the executor handed to onMessage, so that call must come
 * before onAuthorized starts any job.
 */
package com.welrira.services.context;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welrira.Clock;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.gcm.GcmRegisterJob;
import com.welrira.jobs.gcm.GcmUnregisterJob;
import com.welrira.jobs.gcm.PushTokenJob;
import com.welrira.net.protocol.errors.LoginResponse;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.services.core.ClientInfoProvider;
import com.welrira.services.core.CustomFeatures;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.core.ServerResponseHandler;
import com.welrira.services.core.providers.PackageProvider;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.registration.RegistrationActivity2;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.CompressedStorage;
import com.welrira.utils.Formatter;

import java.util.Arrays;

public class GcmRegistrar extends ServerResponseHandler {
	static final String TAG = GcmRegistrar.class.getSimpleName();
	final Context context;
	final DefaultSettingsStore settings;
	/**
	 * Not final because it is set later by onMessage; it stays null until then.
	 */
	JobExecutor jobQueue;
	final PackageProvider versionProvider;
	
	public GcmRegistrar(Context context, ClientInfoProvider coreRuntime, Clock clock, RegistrationStore registrationStore, CustomFeatures coreServices, DefaultSettingsStore settings, PackageProvider versionProvider) {
		super(context, coreRuntime, clock, registrationStore, coreServices);
		this.context = context;
		this.settings = settings;
		this.versionProvider = versionProvider;
	}
	
	// unregisters first, then registers again with the given senders
	private void fetchSenders(final String[] senders) {
		final Runnable callback = null;
		final GcmUnregisterJob job = new GcmUnregisterJob(context);
		
		jobQueue.execute(new JobCallback() {
			@Override
			public final void onError(CancelableJob job, JobException e) {
			}
			
			@Override
			public final void onSuccess(CancelableJob job, Object data) {
				// When called with null senders, which is the isGcmUnregistered path, only the
				// unregistration runs. The empty onError means a failed unregistration never
				// reaches requestRegistration.
				if (senders != null) {
					requestRegistration(senders);
				}
				if (callback != null) {
					callback.run();
				}
			}
		}, job);
	}
	
	@Override
	public final void onErrorResponse(Integer code, SsoTokens tokens) {
		// A null code skips the switch but still reaches the superclass handler below.
		if (code != null) {
			switch (code) {
				
				case 59: {
					if (tokens != null) {
						// Tokens are stored only when present and go through CompressedStorage
						// encoding, so a null tokens value for code 59 leaves the stored set
						// unchanged.
						settings.putString(RegistryKeys.AUTH_TOKEN_SET, CompressedStorage.encodeStorage(tokens));
					}
					break;
				}
				
				case 44:
					RegistrationActivity2.markMigrated(context);
					break;
				
				default: {
					break;
				}
			}
		}
		super.onErrorResponse(code, tokens);
	}
	
	@Override
	public final void onAuthorized(long time, LoginResponse loginResponse) {
		super.onAuthorized(time, loginResponse);
		
		// This does not return, so when senders are also present a second unregister or register
		// job is queued after this one.
		if (loginResponse.isGcmUnregistered()) {
			fetchSenders(null);
		}
		
		String[] senders = loginResponse.getGcmRegistrations();
		
		if (senders != null) {
			// Sorts in place because Arrays.equals is order-sensitive, and the stored array comes
			// from registerJob.senderIds, which holds this same sorted array. For example, the
			// server sends [b, a] while [a, b] is stored: after sorting they match and
			// registration runs directly. If nothing is stored, the comparison with null is false
			// and the unregister-first path is taken.
			Arrays.sort(senders);
			String[] currentSenders = settings.getStringArray(RegistryKeys.GCM_SENDERS);
			
			if (Arrays.equals(senders, currentSenders)) {
				requestRegistration(senders);
			} else {
				fetchSenders(senders);
			}
		}
		
		Boolean individualCtAgreement = loginResponse.getIndividualCtAgreement();
		// A missing agreement value is stored as false.
		settings.putBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT, individualCtAgreement != null && individualCtAgreement);
	}
	
	@Override
	public final void onMessage(JobExecutor executor) {
		jobQueue = executor;
	}
	
	
	private void requestRegistration(final String... senderIds) {
		jobQueue.execute(new JobCallback() {
			@Override
			public final void onError(CancelableJob job, JobException e) {
			}
			
			@Override
			public final void onSuccess(CancelableJob job, Object data) {
				GcmRegisterJob registerJob = (GcmRegisterJob) job;
				String registrationId = (String) data;
				
				int versionCode = 0;
				try {
					versionCode = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// These writes happen before the push token job, so the local registration is
				// recorded even if sending the id to the server fails.
				settings.putInt(RegistryKeys.GCM_VERSION, versionProvider.getPackageInfo().versionCode);
				settings.putString(RegistryKeys.GCM_ID, registrationId);
				settings.putStringArray(RegistryKeys.GCM_SENDERS, registerJob.senderIds);
				settings.remove(RegistryKeys.GCM_FORCE_REGISTRATION);
				
				// The id is only sent when it is non-empty. The result of that job is ignored.
				if (Formatter.isNotEmpty(registrationId)) {
					jobQueue.execute(new JobCallback() {
						@Override
						public final void onError(CancelableJob job, JobException e) {
						}
						
						@Override
						public final void onSuccess(CancelableJob unused, Object unused2) {
						}
					}, new PushTokenJob(registrationId));
				}
			}
		}, new GcmRegisterJob(context, senderIds));
	}
}
