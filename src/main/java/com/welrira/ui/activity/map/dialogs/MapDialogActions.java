/*
 * Host callbacks for map dialog choices: a route alternative with its alternatives, a Float
 * distance, or the active or next waypoint.
 */
package com.welrira.ui.activity.map.dialogs;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.services.navigation.RouteAlternativesInfo;

public interface MapDialogActions extends MapDialogHost {
	void onRouteAlternativeChosen(RouteToken routeKey, RouteAlternativesInfo alternatives);
	void onDistanceChosen(Float distance);
	void onActiveWaypointChosen();
	void onNextWaypointChosen();
}
