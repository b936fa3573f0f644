/*
 * Callback told which route definition changed and what kind of update it was.
 */
package com.welrira.services.navigation.api;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.utils.RouteUpdateType;

public interface RouteUpdateListener {

    void onRouteUpdated(RouteDefinition route, RouteUpdateType updateType);
}
