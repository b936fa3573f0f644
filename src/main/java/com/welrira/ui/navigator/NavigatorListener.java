/*
 * Callbacks a navigator uses to report its progress. They cover route segments and remaining
 * distance, route changes and resets, the start and stop of navigation, location loss and
 * reacquisition, lane guidance, waypoint handling state and arrival at the destination. Extend
 * NavigatorListenerAdapter to implement only some of them.
 */
package com.welrira.ui.navigator;

import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.LaneGuidance;
import com.welrira.ui.location.TrackedLocation;

public interface NavigatorListener {
	void onSegmentsUpdated(RouteSegment[] routeSegments,
			float totalRemainingDistance);

	void onLocationLost(TrackedLocation location);

	void onRouteChanged(int routeType, RouteToken routeToken);

	void onNavigationStarted();

	void onLocationUpdate(LaneGuidance landmark, float distance, boolean isValid);

	void onWaypointStateChanged(HandlingWaypointState handlingWaypointState);

	void onNavigationStopped();

	void onDistanceChanged(float distance);

	void onRouteProgress(PackedLandmarks landmarks, int segmentIndex,
			float segmentProgress);

	void onLocationAcquired(TrackedLocation location);
	
	void onDestinationReached();

	void onRouteReset();
}
