/*
 * Implements every NavigatorListener callback as an empty method, so subclasses such as
 * NavigatorUiListener and RouteModelRefresher override only the events they need. Events a
 * subclass does not override are ignored without any effect. A method added to the interface needs
 * an empty body here as well, or this class no longer compiles.
 */
package com.welrira.ui.navigator;

import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LaneGuidance;
import com.welrira.ui.location.TrackedLocation;

public class NavigatorListenerAdapter implements NavigatorListener{

	@Override
	public void onSegmentsUpdated(RouteSegment[] routeSegments,
			float totalRemainingDistance) {
	}

	@Override
	public void onLocationLost(TrackedLocation location) {
	}

	@Override
	public void onRouteChanged(int routeType, RouteToken routeToken) {
	}

	@Override
	public void onNavigationStarted() {
	}

	@Override
	public void onLocationUpdate(LaneGuidance landmark, float distance,
			boolean isValid) {
	}

	@Override
	public void onWaypointStateChanged(HandlingWaypointState handlingWaypointState) {
	}

	@Override
	public void onNavigationStopped() {
	}

	@Override
	public void onDistanceChanged(float distance) {
	}

	@Override
	public void onRouteProgress(PackedLandmarks landmarks, int segmentIndex,
			float segmentProgress) {
	}

	@Override
	public void onLocationAcquired(TrackedLocation location) {
	}

	@Override
	public void onDestinationReached() {
	}

	@Override
	public void onRouteReset() {
		
	}


}
