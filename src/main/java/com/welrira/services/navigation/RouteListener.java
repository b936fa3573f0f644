package com.welrira.services.navigation;

import com.welrira.net.protocol.objects.RouteRequest;

/**
 * Single-method callback that is handed a RouteRequest on each route change.
 */
public interface RouteListener {
    void onRouteChanged(RouteRequest routeRequest);
}
