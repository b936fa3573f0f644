/*
 * Implements RouteListener with both callbacks left empty, so route results and route clears are
 * accepted and ignored. The only state is the AverageSpeedModel given to the constructor, kept in
 * a public final field.
 */
package com.welrira.ui.navigator;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;
import com.welrira.ui.model.AverageSpeedModel;
import com.welrira.ui.actions.RouteAction;

import java.util.Collection;

public final class NoopNavigatorListener extends AbstractNavigatorComponent implements RouteListener {
    public final AverageSpeedModel model;

    public NoopNavigatorListener(AverageSpeedModel model) {
        this.model = model;
    }

    @Override
    public final void onRouteResult(TrackedLocation location, RouteDefinition routeInfo, Collection<RouteAction> candidate) {
    }

    @Override
    public final void onRouteCleared() {
    }
}
