/*
 * Shows or hides the map through a shared visibility model as route callbacks arrive. Near the end
 * of the last segment the map is shown once and the listener is told. Further progress or a longer
 * route hides it. The mapModel field must be set before any callback runs.
 */
package com.welrira.ui.controller;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.api.RouteUpdateListener;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.model.ButtonsVisibilityModel;
import com.welrira.ui.navigator.NavigatorListenerAdapter;
import com.welrira.ui.navigator.RouteSegment;
import com.welrira.utils.RouteUpdateType;

final class MapAtlasRouteListener extends NavigatorListenerAdapter implements RouteUpdateListener {
	private final MapAtlasListener listener;
	ButtonsVisibilityModel mapModel;

	MapAtlasRouteListener(MapAtlasListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onSegmentsUpdated(RouteSegment[] segments, float progreess) {
		// Only the first segment is read, so the array must hold at least one element.
		final RouteSegment segment = segments[0];
		double distance = segment.length;
		if (segment.isLastSegment()) {
			// The map is shown only when at most 0.05 remains and the model is still hidden, so
			// the listener fires once per showing.
			if (distance <= 0.05 && !mapModel.visible) {
				listener.onMapShown();
				mapModel.setVisible(true);
				return;
			}
			// On the last segment, a length from 0.05 to just under 0.1 leaves the state as it is.
			// For example, 0.07 neither shows nor hides the map.
			if (!(distance >= 0.1)) return;
		}
		mapModel.setVisible(false);
	}

	@Override
	public final void onRouteUpdated(RouteDefinition route, RouteUpdateType type) {
		if (route.definition.getDistance() >= 0.1) {
			mapModel.setVisible(false);
		}
	}
}
