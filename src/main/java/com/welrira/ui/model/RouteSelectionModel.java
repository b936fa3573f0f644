/*
 * Holds the origin and destination route segments; every setRoute, including clearRoute's null
 * pair, notifies observers.
 */
package com.welrira.ui.model;

import com.welrira.ui.navigator.RouteSegment;

public final class RouteSelectionModel extends InfoModel {
	RouteSegment origin;
	RouteSegment destination;

	public final void setRoute(RouteSegment origin, RouteSegment destination) {
		this.origin = origin;
		this.destination = destination;
		notifyObservers();
	}

	public final void clearRoute() {
		setRoute(null, null);
	}
}
