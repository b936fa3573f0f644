/*
 * Turns GPS and the server connection down after the app has stayed in the background for fifteen
 * minutes, and back up when it returns or the conditions change. Going to the background starts a
 * single-thread scheduled timer, and returning to the foreground cancels it. The timeout, the end
 * of driving and other user activity all call updateGpsState. That method compares
 * shouldDisableGps with the gpsDisabled flag and posts GpsDisableTask or GpsEnableTask to the main
 * looper only when the answer changes. Job start and stop callbacks track activityInProgress and
 * pick the connection state. No callbacks arrive until onUpdate has registered the controller.
 */
package com.welrira.services.background;

import android.os.Handler;
import android.os.Looper;

import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NotificationReportJob;
import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import com.welrira.lifecycle.callbacks.ForegroundCallbacks;
import com.welrira.lifecycle.callbacks.ForegroundListener;
import com.welrira.lifecycle.callbacks.JobListenerRegistrar;
import com.welrira.lifecycle.callbacks.JobStateListener;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.location.LocationService;
import com.welrira.services.remote.ServerConnectionManager;
import com.welrira.services.remote.UnauthorizedServerConnectionManager;
import com.welrira.services.useractivity.DrivingStateRecognizer;
import com.welrira.services.useractivity.NoOpActivityLifecycle;
import com.welrira.services.useractivity.callback.UpdateCallback;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BackgroundGpsController extends NoOpActivityLifecycle implements ForegroundListener, JobStateListener, UpdateCallback {
	final static String LOG_TAG = BackgroundGpsController.class.getSimpleName();
	final LocationService locationService;
	private ScheduledExecutorService backgroundExecutor;
	/**
	 * Set only by the timeout on the timer thread and cleared on return to the foreground, so it
	 * is volatile.
	 */
	private volatile boolean backgroundTimedOut;
	/**
	 * Package-private so GpsDisableTask can read it on the main thread and choose between GCM_ONLY
	 * and STOPPED.
	 */
	volatile boolean activityInProgress;
	/**
	 * Remembers which task was last posted, so each change posts one task instead of one per
	 * update.
	 */
	private volatile boolean gpsDisabled;
	final ClientEventLogger logger = ClientEventLogger.getInstance();

	/**
	 * The disable and enable tasks change LocationService and the connection manager, so they run
	 * on the main looper rather than on the timer thread or the calling thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ActiveStateToggle connectionStateChecker;
	private final ForegroundCallbacks appStateRegistry;
	private final JobListenerRegistrar jobRegistry;
	private final DrivingStateRecognizer userActivityMonitor;
	final ServerConnectionManager connectionManager;
	private final PersistentSettingsStore settings;

	public BackgroundGpsController(LocationService locationService, ActiveStateToggle connectionStateChecker, ForegroundCallbacks appStateRegistry,
								   JobListenerRegistrar jobRegistry, DrivingStateRecognizer userActivityMonitor, ServerConnectionManager connectionManager,
	                               PersistentSettingsStore settings) {
		this.locationService = locationService;
		this.connectionStateChecker = connectionStateChecker;
		this.appStateRegistry = appStateRegistry;
		this.jobRegistry = jobRegistry;
		this.userActivityMonitor = userActivityMonitor;
		this.connectionManager = connectionManager;
		this.settings = settings;
	}

	@Override
	public final void onUpdate() {
		// Registers this controller for foreground changes, for NotificationReportJob start and stop,
		// and for user activity updates. Calling it twice may register it twice.
		appStateRegistry.addListener(this);
		jobRegistry.addListener(NotificationReportJob.class, this);
		userActivityMonitor.addListener(this);
	}

	@Override
	public final synchronized void onVisibilityChanged(boolean inBackground) {
		logger.logSystem(LOG_TAG, "App in background: %s", inBackground);

		if (inBackground) {
			// Each move to the background gets a new executor. Example: backgrounded at minute 0
			// and back at minute 10, shutdownNow drops the pending timeout; still in the
			// background at minute 15, the timeout runs.
			backgroundExecutor = Executors.newSingleThreadScheduledExecutor();
			backgroundExecutor.schedule((Runnable) this::onBackgroundTimeout, 15, TimeUnit.MINUTES);
		} else {
			if (backgroundExecutor != null) {
				backgroundExecutor.shutdownNow();
			}
			// Clearing the flag first makes shouldDisableGps false, so a disabled tracker gets a
			// GpsEnableTask posted.
			backgroundTimedOut = false;
			updateGpsState();
		}
	}

	@Override
	public final synchronized void onJobStarted(CancelableJob job) {
		activityInProgress = true;

		// While tracking is off, a starting job raises the connection to GCM_ONLY, matching what
		// GpsDisableTask picks when a job is already running.
		if (gpsDisabled) {
			connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.GCM_ONLY);
		}
	}

	@Override
	public final synchronized void onJobStopped(CancelableJob job) {
		activityInProgress = false;

		// Mirrors GpsDisableTask: once the job ends with tracking off, the connection is stopped
		// fully; with tracking on, it returns to RUNNING.
		if (gpsDisabled) {
			connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.STOPPED);
			connectionManager.stop();
		} else {
			connectionManager.setConnectingState(UnauthorizedServerConnectionManager.ConnectingState.RUNNING);
		}
	}

	@Override
	public final void onDrivingFinished() {
		updateGpsState();
	}

	@Override
	public final void onOtherActivity() {
		updateGpsState();
	}

	final synchronized void onBackgroundTimeout() {
		// If the thread was interrupted by shutdownNow, the timeout is dropped so it cannot
		// override a return to the foreground.
		if (!Thread.currentThread().isInterrupted()) {
			backgroundTimedOut = true;
			updateGpsState();
		}
	}

	private void updateGpsState() {
		// Example: timed out, not driving, no stored app variant and no active connection gives
		// true; if gpsDisabled was false it becomes true and one GpsDisableTask is posted, and a
		// repeat call with the same inputs posts nothing.
		if (shouldDisableGps()) {
			if (!gpsDisabled) {
				gpsDisabled = true;
				mainHandler.post(new GpsDisableTask(this));
			}
		} else if (gpsDisabled) {
			gpsDisabled = false;
			mainHandler.post(new GpsEnableTask(this));
		}
	}

	// GPS goes off only after the background timeout, and only if none of the other conditions keeps it needed.
	private synchronized boolean shouldDisableGps() {
		// isUserActive is true when the user is not driving or the state is unknown, so detected
		// driving keeps GPS on.
		return backgroundTimedOut && isUserActive() && !hasAppVariant() && !isNetworkConnected();
	}

	private boolean isNetworkConnected() {
		return connectionStateChecker.isActive();
	}

	private boolean hasAppVariant() {
		// Only a missing key, read as null, counts as no variant; any stored value keeps GPS on.
		return settings.getString(PersistentRegistryKeys.APP_VARIANT, (String) null) != null;
	}

	private boolean isUserActive() {
		return userActivityMonitor.isNotDriving() || userActivityMonitor.isUnknown();
	}
}
