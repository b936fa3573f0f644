/*
 * Runs GCM intents through GcmNotificationHandler once a ContextService is available.
 * onStartCommand stores the intent. If the connection already holds a service, the intent is
 * handled at once; otherwise the service binds and onServiceReady handles the stored intent. The
 * handler later calls stop. onDestroy then unbinds and releases the wake lock of the stored
 * intent. On Android O and later every start first puts the service in the foreground with a
 * minimal silent notification.
 */
package com.welrira.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.services.context.ContextService;
import com.welrira.services.context.ContextServiceConnection;
import com.welrira.services.core.CoreService;
import com.welrira.services.notifications.NaviNotificationCompat;

public class GcmService extends Service implements GcmNotificationHandler.ServiceControl {

	private final String tag = getClass().getSimpleName();

	/** Wakeful intent obtained from the broadcast. */
	private Intent lastIntent;

	private ContextServiceConnection contextServiceHolder;

	ContextService contextService;
	/**
	 * Built with this service as both the Android Service and the ServiceControl, so it reads
	 * contextService, which must be set before handleIntent runs.
	 */
	GcmNotificationHandler notificationHandler = new GcmNotificationHandler(this, this);

	public GcmService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		contextServiceHolder = new ContextServiceConnection() {
			@Override
			public final void onServiceReady(final ContextService service) {
				GcmService.this.contextService = service;
                // Handles the intent held in lastIntent at the moment the binding completes.
                notificationHandler.handleIntent(lastIntent);
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final ContextService getContextService() {
		return contextService;
	}

	@Override
	public final void stop() {
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder = NaviNotificationCompat.createChannel(
					this, NaviNotificationCompat.NaviNotificationChannel.SILENT_CHANNEL);
			builder.setContentTitle(getString(R.string.name))
					.setContentText("")
					.setSmallIcon(R.drawable.notify)
					.setOngoing(false)
					.setPriority(NotificationCompat.PRIORITY_MIN);

			builder.setColor(getResources().getColor(R.color.navi_accented));

			// Runs before the null-intent check, so every start on O and later enters the
			// foreground with notification id 3.
			startForeground(3, builder.build());
		}

		if (intent == null) {
			//Service recreated by OS
			stopSelf(startId);
			return super.onStartCommand(null, flags, startId);
		}

		DebugLog.isEnabled();

		// Kept for onServiceReady and for onDestroy, which releases the wake lock attached to it.
		lastIntent = intent;
		ContextService contextService = contextServiceHolder.getService();
		if (contextService == null) {
			contextServiceHolder.bind(this);
		} else {
			this.contextService = contextService;
            notificationHandler.handleIntent(intent);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Without an intent (a restart by the OS) nothing was bound and no wake lock was taken.
		if (lastIntent != null) {
			contextServiceHolder.unbind(this);
			// Releases the wake lock that GcmReceiver or GcmActionReceiver took through
			// startWakefulService for this intent.
			GcmReceiver.completeWakefulIntent(lastIntent);
		}
		super.onDestroy();
	}
}
