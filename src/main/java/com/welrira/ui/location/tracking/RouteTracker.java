/*
 * A location update listener that accepts a list of past snap results and exposes the routes it
 * tracks.
 */
package com.welrira.ui.location.tracking;

import com.welrira.services.location.LocationUpdateListener;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.location.snapping.SnapResult;

import java.util.List;

public interface RouteTracker extends LocationUpdateListener {

	void setHistory(List<SnapResult> values);
	List<RouteDefinition> getRoutes();
	
}
