/*
 * Mirrors navigator events into two UI models. The first two route segments go to the route
 * selection model, and location updates go to the speed model. Loss of location, the start of
 * navigation and the CHOOSE waypoint state each clear the shown route.
 */
package com.welrira.ui.navigator;

import com.welrira.net.protocol.objects.LaneGuidance;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.RouteSelectionModel;
import com.welrira.ui.model.SpeedModel;

public final class NavigatorUiListener extends NavigatorListenerAdapter {

    private final RouteSelectionModel routeView;
    private final SpeedModel positionView;

    public NavigatorUiListener(RouteSelectionModel routeView, SpeedModel positionView) {
        this.routeView = routeView;
        this.positionView = positionView;
    }

    @Override
    public final void onSegmentsUpdated(RouteSegment[] segments, float totalRemainingDistance) {
        RouteSegment segmentView = null;
        RouteSegment segmentSingleton = null;
        // The loop keeps the first two segments and stops: [a, b, c] gives setRoute(a, b), a
        // single segment gives (a, null), and an empty array gives (null, null).
        for (RouteSegment segment : segments) {
            if (segmentView == null) {
                segmentView = segment;
            } else if (segmentSingleton == null){
                segmentSingleton = segment;
                break;
            }
        }
        this.routeView.setRoute(segmentView, segmentSingleton);
    }

    @Override
    public final void onLocationUpdate(LaneGuidance landmark, float currentSpeed, boolean notInRoute) {
        // The float and the flag are passed on unchanged to the speed model.
        this.positionView.setSpeed(landmark, currentSpeed, notInRoute);
    }

    @Override
    public final void onLocationLost(TrackedLocation location) {
        this.routeView.clearRoute();
    }

    @Override
    public final void onNavigationStarted() {
        this.routeView.clearRoute();
    }

    @Override
    public final void onWaypointStateChanged(HandlingWaypointState state) {
        // NONE and SWITCH leave the shown route in place.
        if (state == HandlingWaypointState.CHOOSE) {
            this.routeView.clearRoute();
        }
    }
}
