/*
 * Refreshes the navigation model whenever route segments update or the route changes; all other
 * navigator events fall through to the adapter's empty handlers.
 */
package com.welrira.ui.navigator;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.ui.model.NavigationModel;

public final class RouteModelRefresher extends NavigatorListenerAdapter {

	private final NavigationModel model;
	
	public RouteModelRefresher(NavigationModel model) {
		this.model = model;
	}

	@Override
	public final void onSegmentsUpdated(RouteSegment[] segments, float totalRemainingDistance) {
		this.model.refresh();
	}

	@Override
	public final void onRouteChanged(int routeType, RouteToken routeToken) {
		this.model.refresh();
	}

}
