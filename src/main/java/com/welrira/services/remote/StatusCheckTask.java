/*
 * Runs the periodic status exchange. execute builds a route request from the location fixes,
 * route, profile, activity samples, log categories and one-shot values, then applies the reply.
 * The reply can change log sending, the day flag, route warnings, gated route updates, planner
 * routes, prompts and system stats. Setters and broadcast receivers feed state in from other
 * threads. The pending id and timestamp are read and cleared under the object lock, so each is
 * sent once. hasPendingWork tells the manager loop to run early, and flush delivers a pending id
 * after a failed run.
 */
package com.welrira.services.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.errors.StatusResponse;
import com.welrira.net.protocol.objects.DetectedActivities;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.Prompt;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.SystemStatusRef;
import com.welrira.net.protocol.objects.TimestampProperties;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.RouteStore;
import com.welrira.services.messages.MessageListener;
import com.welrira.services.useractivity.ActivityBuffer.ActivityBufferController;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.utils.FixedArrayCollection;
import com.welrira.utils.RouteUpdateType;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class StatusCheckTask extends RemoteTask implements StatusListener {
	private final RemoteSession sessionSource;
	private final EventLogger logger;
	private final RoamingListener roamingChecker;
	/**
	 * Read and cleared in one step by consumeDirtyFlag each time hasPendingWork runs.
	 */
	private volatile boolean dirty;
	/**
	 * One-shot id from setPendingId. After a request it becomes the session id and the buffered
	 * activities are sent under it.
	 */
	private volatile Integer pendingId;
	/**
	 * One-shot value from setTimestamp, sent once as TimestampProperties and then cleared.
	 */
	private volatile Long timestamp;
	/**
	 * The last stats from the server. Its hash goes into the next request, and a newly set status
	 * listener receives it at once.
	 */
	private volatile SystemStatusRef lastStatus;
	private PacketListener statusListener;
	private MessageListener routeListener;
	private final MockDetector authorizer;
	private ActivityBufferController activityRecorder;
	private long startTime;

	public StatusCheckTask(
			RemoteSession sessionSource,
			EventLogger logger,
			ActivityBufferController activityRecorder,
			RoamingListener roamingChecker,
			MockDetector authorizer
	) {
		this.sessionSource = sessionSource;
		this.logger = logger;
		this.activityRecorder = activityRecorder;
		this.roamingChecker = roamingChecker;
		this.authorizer = authorizer;
	}

	@Override
	protected final Void execute(RemoteConnection connection) throws RemoteServiceException, IOException {
		// This read happens outside the try, so a failure here skips the stop and reset in the
		// finally block.
		LocationList lastFix = sessionSource.getSettings();
		// This local shadows the field, so the finally block applies only the id this run took. It
		// stays null if the run fails before that point.
		Integer pendingId = null;
		try {
			startTime = System.currentTimeMillis();
			logger.log(LogCategory.LIVE_TRIPS, "--haze--", "CheckStatusTask performing operation (in roaming: %s)", !roamingChecker.isDataAllowed());
			RouteToken currentRoute = sessionSource.getCurrentRoute();
			ContentHash profile = sessionSource.getProfile();
			// A non-empty fix list means location data is being collected, and only then is the
			// day flag applied.
			boolean isCollectingLocationData = lastFix.items.length > 0;

			String name = null;
			// The zone name is built only when the flag is set, which it is at start and after a
			// time or zone broadcast. Otherwise null is sent. The lock is shared with
			// timeZoneReceiver.
			synchronized (this.dateFormat) {
				if (timeZoneDirty) {
					timeZoneDirty = false;
					this.dateFormat.setTimeZone(TimeZone.getDefault());
					name = dateFormat.format(new Date());
				}
			}

			DetectedActivities[] activities = activityRecorder.getActivities();
			// The id is taken before sending, so the finally block still delivers it if the send
			// fails.
			pendingId = consumePendingId();
			String categories = logger.getCategoriesToSend();
			Packet message = connection.sendRequest(new com.welrira.net.protocol.request.RouteRequest(
				lastFix, currentRoute, profile, takeTimestamp(), this.sessionSource.getVersion(),
				Boolean.TRUE.equals(authorizer.detectMock(lastFix)) ? Boolean.TRUE : null, pendingId != null, getStatusPayload(),
				name, activities, categories
			));

			// Any other reply type is ignored, apart from the cleanup in the finally block.
			if (message instanceof StatusResponse) {
				// start and trim run both here and on a RemoteServiceException. The finally block
				// always follows with stop and reset.
				sessionSource.start();
				activityRecorder.trim();
				StatusResponse response = (StatusResponse) message;
				if(response.isClientLogsStored()){
					logger.sendLogsByIds();
				}

				Boolean sendLogsFlag = response.getSendLogs();
				// The flag is passed even when it is null, but the categories change only when the
				// flag is present.
				logger.setSendCurrentLogs(sendLogsFlag);

				if(sendLogsFlag != null){
					logger.setCategoriesToSend(response.getSendLogsCategories());
				}

				if(isCollectingLocationData) {
					logger.log(LogCategory.DAYLIGHT, "IsDayValue", "Value in status isDay=%b", response.isDay());
					sessionSource.setOffline(response.isDay());
				}


				WarningListContainer container = response.getRouteWarnings();
				if (container != null) {
					sessionSource.handleRequest(container);
				}

				RouteDefinition newRoute = response.getNewRoute();
				RouteDefinition current = response.getCurrentRoute();
				// A new route takes precedence over the current one.
				RouteDefinition route = newRoute != null ? newRoute : current;
				MapManager mapManager = sessionSource.getMapManager();

				boolean allow;
				// No update is made while the map is busy or when the reply has no route. If the
				// active route token is A, a new route based on A is applied as STATUS_NEW_ROUTE,
				// and one based on B is skipped. Without a new route, the current route must match
				// A, or one of the two must be missing.
				if (mapManager.isBusy() || (newRoute == null && current == null)) {
					allow = false;
				} else {
					RouteDefinition definition = mapManager.navigationService.getCurrentRoute() != null
							? mapManager.navigationService.getCurrentRoute().definition
							: null;
					if (newRoute != null && definition != null) {
						allow = newRoute.baseRouteToken.equals(definition.routeToken);
					} else {
						allow = current == null || definition == null || current.routeToken.equals(definition.routeToken);
					}
				}

				if (allow) {
					final RouteUpdateType updateType = (newRoute != null) ? RouteUpdateType.STATUS_NEW_ROUTE : RouteUpdateType.STATUS_CURRENT_ROUTE;
					// Each alternative is fed into a store made for the current route and update
					// type. The collected list reaches the session before onRouteUpdate runs.
					RouteDefinition[] alternatives = response.getLiveTripsRoutes();
					StringBuilder sb = new StringBuilder();
					sb.append("live in status update: ").append(alternatives).append(", size: ").append(alternatives.length);
					RouteStore.AlternativeListener store = mapManager.routeRepository.newAlternativesStore(mapManager.getCurrentRoute(), updateType);
					for (RouteDefinition alternative : alternatives) {
						store.onAlternative(alternative);
					}
					logger
							.log(LogCategory.LIVE_TRIPS, "--haze--", "CheckStatusTask handling status route update (liveTripsRoutes: %s, time: %s ms)", alternatives.length, System.currentTimeMillis() - startTime);
					sessionSource.setNavigationListener(store.getAlternatives());
					sessionSource.onRouteUpdate(route, updateType);
				} else {
					logger.log(LogCategory.LIVE_TRIPS, "--haze--", "CheckStatusTask handling status route update not needed");
				}

				final MessageListener routeListener = this.routeListener;
				if (routeListener != null) {
					WebplannerRouteDeclaration declaration = response.getWebplannerRoute();
					if (declaration != null) {
						routeListener.onRouteDeclarationReceived(declaration);
					}
					final FixedArrayCollection prompts = response.getPrompt();
					if (prompts != null) {
						// Prompts are delivered from last to first.
						for (int i = prompts.items.length - 1; i >= 0; --i) {
							final Prompt prompt = (Prompt) prompts.items[i];
							routeListener.onPopupMessageReceived(prompt);
						}
					}
				}

				final PacketListener statusListener = this.statusListener;
				final SystemStatusRef stats = response.getSystemStats();
				// The stats are stored even with no listener, so setStatusListener can replay them
				// later.
				if (stats != null) {
					lastStatus = stats;
					if (statusListener != null) {
						statusListener.onStatus(stats);
					}
				}
			}

		} catch (RemoteServiceException e) {
			// A server error gets the same start and trim as a success before it is rethrown, and
			// the finally block still runs after it.
			sessionSource.start();
			activityRecorder.trim();
			this.getClass().getSimpleName();
			throw e;
		} finally {
			sessionSource.stop();
			activityRecorder.reset();
			// Runs after stop and reset, on both success and failure.
			if (pendingId != null) {
				sessionSource.setSessionId(pendingId);
				activityRecorder.sendActivities(pendingId);
			}

		}

		return null;
	}

	/**
	 * Returns the old value and clears it under the object lock, so a concurrent setPendingId call
	 * cannot be lost between the read and the clear.
	 */
	private synchronized Integer consumePendingId() {
		try {
			return pendingId;
		} finally {
			pendingId = null;
		}
	}

	private synchronized ContentHash getStatusPayload() {
		if (lastStatus != null) {
			return lastStatus.hash;
		}
		// With no stats received yet, an empty hash is sent.
		return new ContentHash();
	}

	private synchronized boolean consumeDirtyFlag() {
		try {
			return dirty;
		} finally {
			dirty = false;
		}
	}


	@Override
	public final boolean hasPendingWork() {
		// The dirty flag is consumed first. Because the OR short-circuits, the other checks are
		// skipped when it is set. The result is always true while the session source reports it is
		// connected.
		return consumeDirtyFlag() || this.pendingId != null || timestamp != null || sessionSource.isConnected();
	}


	@Override
	public final void flush() {
		// Delivers an id that this run never took, or one set after it, in the same way as the
		// finally block in execute.
		Integer i = consumePendingId();
		if (i != null) {
			sessionSource.setSessionId(i);
			activityRecorder.sendActivities(i);
		}
	}


	private synchronized TimestampProperties takeTimestamp() {
		TimestampProperties timestampProperties = null;
		try {
			// Returns null when no timestamp is set. Either way the field is cleared, so a
			// timestamp is sent at most once.
			if (this.timestamp != null) {
				timestampProperties = new TimestampProperties(this.timestamp);
			}

			return timestampProperties;
		} finally {
			timestamp = null;
		}
	}


	public final synchronized void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	public final synchronized void setPendingId(int value) {
		this.pendingId = value;
	}


	@Override
	public final void setRouteListener(MessageListener routeListener) {
		this.routeListener = routeListener;
	}


	@Override
	public final void setStatusListener(PacketListener statusListener) {
		this.statusListener = statusListener;

		// A new listener receives the last known stats at once instead of waiting for the next
		// reply.
		if (statusListener != null && lastStatus != null) {
			this.statusListener.onStatus(lastStatus);
		}
	}

	/**
	 * Guarded by its own monitor because SimpleDateFormat is not thread-safe. execute changes its
	 * time zone under that lock.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("z|ZZZZ");

	/**
	 * Starts as true, so the first request carries a zone name.
	 */
	private volatile boolean timeZoneDirty = true;

	public final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "timeZoneReceiver onReceive called %s", this);
			synchronized (StatusCheckTask.this.dateFormat) {
				timeZoneDirty = true;
			}
		}
	};


	/**
	 * Filter for registering timeZoneReceiver for clock and time zone change broadcasts.
	 */
	public static IntentFilter timeZoneFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		return filter;
	}

	/**
	 * Filter for the action that activityReceiver handles.
	 */
	public static IntentFilter activityFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welrira.device.activity.recognition.action");
		return filter;
	}

	public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting", "activityDetectedReceiver onReceive called %s", this);
			if(intent != null && ActivityRecognitionResult.hasResult(intent)) {
				ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
				// Keeps at most the first three probable activities, so five reported activities
				// become the first three. They are stamped with the current wall time.
				DetectedActivities activities = ActivityTracker.fromDetectedActivities(
						result.getProbableActivities().subList(0, Math.min(3, result.getProbableActivities().size())),
						System.currentTimeMillis());

				activityRecorder.add(activities);
			}
		}
	};
}
