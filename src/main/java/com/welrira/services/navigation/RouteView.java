/*
 * Pairs a route's metrics with a RouteLine renderer built from the metrics' point list.
 */
package com.welrira.services.navigation;

import com.welrira.opengl.RouteLine;
import com.welrira.opengl.api.ResultConsumer;

public final class RouteView {

	public final RouteMetrics provider;
	public final ResultConsumer renderer;
	
	public RouteView(final RouteMetrics provider) {
		this.provider = provider;
		this.renderer = new RouteLine(provider.getPoints());
	}
}
