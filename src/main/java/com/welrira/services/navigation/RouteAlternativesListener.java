/*
 * Callback that receives a RouteAlternatives set once it is ready.
 */
package com.welrira.services.navigation;

public interface RouteAlternativesListener {
	void onRouteAlternativesReady(RouteAlternatives alternatives);
}
