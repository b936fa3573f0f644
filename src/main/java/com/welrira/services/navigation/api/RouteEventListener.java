/*
 * Callback that receives a route definition together with its route alternatives when a route
 * event occurs.
 */
package com.welrira.services.navigation.api;

import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;

public interface RouteEventListener {

    void onRouteEvent(RouteDefinition route, RouteAlternatives alternatives);

}
