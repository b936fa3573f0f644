/*
 * Downloads route alternatives for a route request and hands them to the navigator. execute may
 * replace the builder's locations with recorded history, builds the request, and sends a
 * RouteDclRequest whose reply values go to RouteStoredListener; each value whose key starts with
 * route. becomes a RouteDefinition added to a store obtained from the map service. After the send
 * returns, any error held by ErrorResponseHandler is thrown, and only after that are the collected
 * alternatives passed on and the stats recorder told. The start time is shared with the inner
 * listener, which logs elapsed time for each alternative.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.model.stats.RoutePointListener;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.SkippingPacketHandler;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.services.WorkIndicator;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.location.LocationRecorder;
import com.welrira.services.map.RouteStore;
import com.welrira.services.map.RouteStore.AlternativeListener;
import com.welrira.services.navigation.RouteAlternativesListener;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.utils.RouteUpdateType;

import java.io.IOException;

public final class TripDownloadJob extends ResponseJob {

	/**
	 * Supplies the location history read at the start of execute.
	 */
	private final LocationRecorder routeStore;
	/**
	 * Builder created from the constructor's request; execute may set its locations and then
	 * builds the request from it.
	 */
	public final RouteBuilder routeState;
	private final RouteAlternativesListener navigator;
	private final RouteStore mapService;
	private final EventLogger logger;
	private final RoutePointListener statsRecorder;
	private final boolean statsEnabled;
	/**
	 * Set at the start of each execute and read by RouteStoredListener to log the time since the
	 * request.
	 */
	private long startTime;

	@Override
	public final Object execute(RemoteConnection connection) throws RemoteServiceException, IOException {
		startTime = System.currentTimeMillis();
		logger.log(LogCategory.ROUTE_HANDLING, "--haze--", "TripDownloadJob start performing operation");
		// History replaces the builder's locations only when the builder reports an index or
		// several points and the history is not empty; an empty list keeps the current locations.
		if (routeState.hasIndexOrMultiplePoints()) {
			LocationList locationList = routeStore.getHistory();
			if (locationList.items.length > 0) {
				routeState.setLocations(locationList);
			}
		}

		RouteRequest routeRequest = routeState.build();
		ErrorResponseHandler errorHandler = new ErrorResponseHandler();
		// A new store is obtained on every execute, with update type OTHER, and the listener adds
		// each parsed alternative to it.
		AlternativeListener routeResults = mapService.newAlternativesStore(routeRequest, RouteUpdateType.OTHER);
		final RouteStoredListener routeStoredListener = new RouteStoredListener(errorHandler, routeResults);
		// errorHandler is the listener's message listener, and routeResults receives each
		// alternative while the reply is handled.
		connection.sendWithAttributes(new RouteDclRequest(routeRequest), routeStoredListener);
		// Checked after the send, so if it throws, execute stops before the navigator or the stats
		// recorder are called.
		errorHandler.throwIfError(connection);

		// Alternatives are handed over only after the whole reply has been processed.
		navigator.onRouteAlternativesReady(routeResults.getAlternatives());

		// The stats recorder gets the built request and the enabled flag on each run that gets
		// this far; the flag is passed on, not checked here.
		statsRecorder.onPoint(routeRequest, statsEnabled);
		return null;
	}

	/**
	 * Packet handler for the route download reply that turns matching values into
	 * RouteDefinitions.
	 */
	private final class RouteStoredListener extends SkippingPacketHandler {

		final AlternativeListener routeResult;

		public RouteStoredListener(MessageListener messageListener, AlternativeListener routeResult) {
			super(messageListener);
			this.routeResult = routeResult;
		}

		@Override
		protected final int getMessageType() {
			// Message type id this handler reports to SkippingPacketHandler.
			return 131079;
		}

		@Override
		protected final void bufferValue(String key, PropertyBag value) {
			// Only keys that start with route. are parsed; any other key is skipped without a log
			// entry.
			if (!key.startsWith("route.")) {
				return;
			}
			// This local startTime shadows the job's field. Example: execute starts at 1000 ms,
			// parsing starts at 1800 and the log is written at 1850, giving this 50 ms and since
			// request 850 ms.
			long startTime = System.currentTimeMillis();
			RouteDefinition routeDef = new RouteDefinition(value);
			routeResult.onAlternative(routeDef);
			logger.log(LogCategory.ROUTE_HANDLING, "--haze--", "TripDownloadJob on alternative stored (this: %s ms; since request: %s ms, length: %s km)", System.currentTimeMillis() - startTime, System.currentTimeMillis() - TripDownloadJob.this.startTime, routeDef.toSummary().length);

		}
	}

	/**
	 * Wraps routeRequest in a new RouteBuilder; the other collaborators are stored as given and
	 * used on every execute.
	 */
	public TripDownloadJob(RouteRequest routeRequest, LocationRecorder locationService, RouteAlternativesListener navigator, RouteStore mapService,
						   EventLogger logger, RoutePointListener statsRecorder, boolean statsEnabled) {
		this.routeStore = locationService;
		this.routeState = new RouteBuilder(routeRequest);
		this.navigator = navigator;
		this.mapService = mapService;
		this.logger = logger;
		this.statsRecorder = statsRecorder;
		this.statsEnabled = statsEnabled;
	}

	@Override
	protected final WorkIndicator.WorkType workType() {
		return WorkIndicator.WorkType.DOWNLOADING_ROUTE;
	}

}
