/*
 * Watches route results to find waypoint routes that have been reached and to detect a switch to
 * an alternative route, reporting both to registered callbacks. reachableWaypoints holds the
 * routes the route tracker returned on the previous result. A route that drops out of that list
 * while still in the map view's compound is reported as reached through onRouteUpdate. A route
 * whose token matches neither the last seen token nor the main route's token is reported through
 * onRouteChanged.
 */
package com.welrira.ui.navigator;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.map.MapView;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSection;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.navigator.listeners.NavigationCallback;
import com.welrira.ui.navigator.listeners.NavigatorListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RouteWaypointTracker implements NavigatorListener {
	private final MapView mapService;

	/**
	 * Callbacks run in registration order; setCallback never removes or deduplicates, so a
	 * callback added twice is called twice.
	 */
	private final List<NavigationCallback> listeners = new ArrayList<NavigationCallback>();
	/**
	 * Null before the first result and after a route switch, in which case the next result only
	 * stores the tracker's list and reports nothing.
	 */
	private List<RouteDefinition> reachableWaypoints;
	private final RouteTracker locationService;
	private RouteToken currentRouteToken;

	public RouteWaypointTracker(MapView mapService, RouteTracker locationService) {
		this.mapService = mapService;
		this.locationService = locationService;
	}

	@Override
	public final void setCallback(NavigationCallback o) {
		listeners.add(o);
	}

	private void notifyListeners(RouteSection section) {
		for (NavigationCallback listener : listeners) {
			listener.onRouteChanged(section);
		}
	}

	@Override
	public final void onRouteResult(TrackedLocation location, RouteDefinition route, Collection<RouteAction> routeActions) {
		// Waypoints no longer in the map view's compound are dropped first, so routes removed from
		// the compound are not mistaken for reached ones.
		if (mapService.getRouteData() != null && reachableWaypoints != null
				&& !reachableWaypoints.isEmpty()) {
			final List<RouteDefinition> composedRoutes = mapService.getRouteData()
					.getRoutes();
			final List<RouteDefinition> nowReachableWaypoints = new ArrayList<RouteDefinition>();

			for (RouteDefinition composedRoute : reachableWaypoints) {
				if (composedRoutes.contains(composedRoute)) {
					nowReachableWaypoints.add(composedRoute);
				}
			}

			if (!reachableWaypoints.isEmpty() && nowReachableWaypoints.isEmpty()) {
			}

			reachableWaypoints = nowReachableWaypoints;
		}

		final List<RouteDefinition> nowReachableWaypoints2 = locationService.getRoutes();
		if (reachableWaypoints != null) {
			new StringBuilder("lives within reach: ").append(reachableWaypoints.size());
			for (RouteDefinition composedRoute : reachableWaypoints) {
				// A waypoint the tracker no longer returns counts as reached; for example,
				// previous [A, B] and tracker [A] report B.
				if (!nowReachableWaypoints2.contains(composedRoute)) {
					notifyWaypointReached(composedRoute);
				}
			}
		}
		// The tracker's current list becomes the baseline compared against on the next result.
		this.reachableWaypoints = nowReachableWaypoints2;

        new StringBuilder("location: ").append(location == null ? "null" : location);
		new StringBuilder("route: ").append(route == null ? "null" : route);
		new StringBuilder("routeCompound: ").append(mapService.getRouteData() == null ? "null" : mapService.getRouteData());

		if (route != null && mapService.getRouteData() != null) {
			final RouteToken routeToken = route.definition.routeToken;
			RouteToken mainRouteToken = mapService.getRouteData().getMainRoute().definition.routeToken;

			new StringBuilder("routeToken: ").append(routeToken);
			new StringBuilder("mainRouteToken: ").append(mainRouteToken);
			new StringBuilder("currentRouteToken: ").append(currentRouteToken);

			// Tokens are compared by identity, so an equal but distinct token counts as new, and a
			// result on the main route never counts as a switch.
			if (currentRouteToken != routeToken && routeToken != mainRouteToken) {
				// Clearing the baseline keeps the old route's waypoints from being reported as
				// reached on the next result.
				reachableWaypoints = null;
				notifyListeners(route);
			}
			// Stored even when nothing was reported, so repeated results for the same token notify
			// only once.
			currentRouteToken = routeToken;
		}
	}

	@Override
	public final void onRouteCleared() {
	}

	@Override
	public final void onNavigationEvent(RouteSection routeSection) {
		// Navigation events go straight to each callback's onRouteChanged, the same method used
		// for route switches.
		notifyListeners(routeSection);
	}

	private void notifyWaypointReached(RouteDefinition route) {
		for (NavigationCallback listener : listeners) {
			listener.onRouteUpdate(route);
		}
	}
}
