/*
 * Requests live route alternatives from the server and feeds them into the navigation state. Once
 * registered as a route listener through start or onCompleted, it watches route updates from the
 * map manager. A qualifying update submits a LiveRoutesRequestJob to the map worker, with this
 * object as the callback. The reply arrives in onData as property bags, which are parsed into
 * route definitions. If the reply's route still matches the owner's current route, the routes are
 * collected into alternatives and handed to the owner and the remote session. requestStartMillis
 * links each request to its reply so the round-trip time can be logged.
 */
package com.welrira.services.navigation;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.LiveRoutesRequestJob;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.location.LocationSource;
import com.welrira.services.location.RouteService;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.map.RouteStore;
import com.welrira.services.navigation.api.NavigationListener;
import com.welrira.services.remote.RemoteSession;
import com.welrira.utils.RouteUpdateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class LiveRoutesRequester implements NavigationListener, RouteService {
	private final MapWorker mapWorker;
	private final LocationSource routeStore;
	private final RouteNavigator owner;
	private final RemoteSession remoteClient;
	private final MapManager mapManager;
	private final EventLogger logger;
	/**
	 * Set when a job is submitted and read when a reply is handled. If requests overlap, only the
	 * latest start time is kept, so the logged time is measured from it.
	 */
	private long requestStartMillis;

	public LiveRoutesRequester(MapWorker mapWorker, LocationSource routeStore, RouteNavigator owner, RemoteSession remoteClient, MapManager mapManager, EventLogger logger) {
		this.mapWorker = mapWorker;
		this.routeStore = routeStore;
		this.owner = owner;
		this.mapManager = mapManager;
		this.remoteClient = remoteClient;
		this.logger = logger;
	}

	/**
	 * Makes the request the route to plan; the map screen starts planning it.
	 */
	@Override
	public final void requestRoute(RouteRequest request) {
		this.mapManager.setRoute(request);
	}

	/**
	 * Starts listening for route updates, which ask for live routes.
	 */
	@Override
	public final void start() {
		this.mapManager.addRouteListener(this);
	}

	/**
	 * Live routes are asked for on route updates, so a location needs nothing here.
	 */
	@Override
	public final void onLocationUpdate(boolean locationAcquired, LocationInfo location, float distance) {
	}

	@Override
	public final void onRouteUpdated(com.welrira.services.navigation.RouteDefinition update, RouteUpdateType updateType) {
		// Only updates made along a route can trigger a request.
		if(update.alongRoute) {
			Boolean isLive = update.definition.liveRoutesComputed;
			// A request is made for the couch-mode alternative and route-store-opening update
			// types, or when the definition says outright that live routes were not computed. A
			// null liveRoutesComputed with any other update type sends nothing.
			if(updateType == RouteUpdateType.ALTERNATIVE_COUCH_MODE || RouteUpdateType.ROUTE_STORE_OPENING_JOB == updateType || isLive != null && !isLive.booleanValue()) {
				this.requestStartMillis = System.currentTimeMillis();
				this.logger.log(LogCategory.LIVE_TRIPS, "--haze--", "LiveRoutesRequestJob requested");
				// This object is passed both into the job and as the submit callback, so results
				// reach onData and the other job callbacks here.
				this.mapWorker.submitJob(new LiveRoutesRequestJob(this.routeStore, update, this.remoteClient, this, this.logger), this);
			}
		}
	}

	@Override
	public final void onResult(CancelableJob<Void> job, Void data) {
	}

	@Override
	public final void onFailure(CancelableJob<Void> job, JobException t) {
	}

	@Override
	public final void onSuccess(CancelableJob<Void> job) {
	}

	@Override
	public final void onMessage(Packet message, Packet.MessageHeader header) {
	}

	@Override
	public final void onData(String dataClass, PropertyBag data) {
		// A reply missing either key is ignored as a whole.
		if(data.containsKey("live.routes") && data.containsKey("current.route")) {
			RouteDefinition current = new RouteDefinition(data.getBag("current.route"));
			ArrayList liveRoutes = new ArrayList();
			Iterator iterator = Arrays.asList(data.getBags("live.routes")).iterator();

			while(iterator.hasNext()) {
				PropertyBag bag = (PropertyBag)iterator.next();
				liveRoutes.add(new RouteDefinition(bag));
			}

			this.handleLiveRoutes(current, liveRoutes);
		}

	}

	@Override
	public final void onDone() {
	}

	@Override
	public final void onCompleted() {
		// Registers the route listener again once the job is completed, just as start does.
		this.mapManager.addRouteListener(this);
	}

	private void handleLiveRoutes(RouteDefinition current, List<RouteDefinition> liveRoutes) {
		RouteToken currentRouteId = current.routeToken;
		com.welrira.services.navigation.RouteSection currentRoute = this.owner.getCurrentRoute();
		Object routeId = currentRoute != null?currentRoute.routeInfo:null;
		// Drops a reply for a route that is no longer current. When the owner has no current
		// route, routeId is null and equals returns false.
		if(currentRouteId.equals(routeId)) {
			RouteRequest request = this.mapManager.getCurrentRoute();
			// The store is tagged with LIVE_ROUTE_REQUESTER, and every live route is given to it
			// in the order the reply listed them.
			RouteStore.AlternativeListener listener = this.mapManager.routeRepository.newAlternativesStore(request, RouteUpdateType.LIVE_ROUTE_REQUESTER);
			Iterator alternatives = liveRoutes.iterator();

			while(alternatives.hasNext()) {
				RouteDefinition liveRoute = (RouteDefinition)alternatives.next();
				listener.onAlternative(liveRoute);
			}

			RouteAlternatives routeAlternatives = listener.getAlternatives();
			// The owner gets the alternatives first, then the remote session gets the same set
			// before the route update, which is tagged as coming from this requester.
			this.owner.setAlternatives(routeAlternatives);
			this.remoteClient.setNavigationListener(routeAlternatives);
			this.remoteClient.onRouteUpdate(current, RouteUpdateType.LIVE_ROUTE_REQUESTER);
			// Logs how many live routes arrived and how many milliseconds have passed since the
			// last request started.
			this.logger.log(LogCategory.LIVE_TRIPS, "--haze--", "LiveRoutesRequester handle response (receivedLiveRoutes: %s, time: %s ms)", new Object[]{Integer.valueOf(liveRoutes.size()), Long.valueOf(System.currentTimeMillis() - this.requestStartMillis)});
		}

	}
}
