/*
 * Passes navigation start and waypoint changes straight to the map view, and decides when
 * onLocationLost may ask it to check the position. The fields work as a small state machine.
 * Segment updates and reaching the destination zero the distance budget and set armed. A route
 * change clears armed. The next accurate fix while the map is paused then opens a budget, which
 * later fixes use up.
 */
package com.welrira.ui.controller;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.map.MapView;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.navigator.HandlingWaypointState;
import com.welrira.ui.navigator.NavigatorListenerAdapter;
import com.welrira.ui.navigator.RouteSegment;

/**
 * Forwards navigation events to the map service and holds back position checks:
 * once a location with good accuracy arrives while the map is paused, no check
 * is made until up to 500 m have been travelled.
 */

public final class NavigationLocationTracker extends NavigatorListenerAdapter {
	private final RouteTracker locationStore;
	private final MapView mapService;

	/**
	 * Distance left before position checks resume; while it is positive, checks are held back.
	 */
	private double remainingDistance;

	private GeoLocation lastPoint;
	private boolean armed;

	public NavigationLocationTracker(
			final MapView mapService,
			final RouteTracker locationStore)
	{
		this.mapService = mapService;
		this.locationStore = locationStore;
	}

	@Override
	public final void onNavigationStarted() {
		this.mapService.refresh();
	}

	@Override
	public final void onWaypointStateChanged(final HandlingWaypointState state) {
		this.mapService.onWaypointState(state);
	}

	@Override
	public final void onSegmentsUpdated(RouteSegment[] segments, float d) {
		this.remainingDistance = 0;
		this.lastPoint = null;
		this.armed = true;
	}

	@Override
	public final void onDestinationReached() {
		this.remainingDistance = 0;
		this.lastPoint = null;
		this.armed = true;
	}

	@Override
	public final void onRouteChanged(int routeType, RouteToken routeToken) {
		this.armed = false;
	}

	@Override
	public final void onLocationLost(TrackedLocation location) {
		double d = location.distance;
		final LocationInfo info = location.sample.info;

		// Opens a budget of at most 500: a fix with d = 320 gives 320, and an infinite d gives
		// 500. A missing accuracy counts as good.
		if (this.mapService.isPaused() && !this.armed && (info.getAccuracy() == null || info.getAccuracy() < 50)) {
			this.remainingDistance = Math.min(d, 500d);
			this.armed = true;
			this.lastPoint = info.location;
		}

		else if (this.remainingDistance > 0 && this.lastPoint != null) {
			// Each later fix subtracts the approximated distance from the previous point, scaled
			// by 1000; a result of 0.12 turns 320 into 320 - 120 = 200.
			final double distance = 1000 * FPSphericalProjection.distanceApproximated(lastPoint, info.location);
			this.remainingDistance -= distance;
			this.lastPoint = info.location;
		}

		final boolean inSegment = this.remainingDistance > 0;
		final boolean routeNotDownloaded = !Double.isInfinite(d);
		final boolean modeChanged = this.locationStore.getRoutes().isEmpty();

		// A check needs the budget used up, a finite d and an empty route list in the route
		// tracker.
		if (!inSegment && routeNotDownloaded && modeChanged)
			this.mapService.checkPosition(d, info);
	}

	@Override
	public final void onNavigationStopped() {
		this.remainingDistance = 0;
	}
}
