/*
 * Route-update listener that can place a RouteAction at a ratio along the route with a given id,
 * look up a route's section snapshot by id, and list its paths.
 */
package com.welrira.services.map;

import com.welrira.services.navigation.RoutePath;
import com.welrira.services.navigation.SectionEntrySnapshot;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.routeupdates.RouteUpdateListener;

import java.util.Collection;

public interface RouteOverlay
extends RouteUpdateListener {

    void setPosition(RouteAction action, long routeId, double ratio);
    SectionEntrySnapshot getRouteById(long routeId);
    Collection<RoutePath> getItems();

}
