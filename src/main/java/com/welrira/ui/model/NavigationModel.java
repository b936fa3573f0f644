/*
 * Turns route events into observer notifications: a new route result, a cleared route and an
 * explicit refresh each notify every registered observer, passing no route data itself. It holds
 * the route selection, speed limit, navigation state and settings in package-visible fields that
 * other classes in the package can read.
 */
package com.welrira.ui.model;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;

import java.util.Collection;

public final class NavigationModel extends InfoModel implements RouteListener {

	final RouteSelectionModel routeSelection;
	final SpeedLimitData speedLimit;
	final NavigationStateModel stateModel;
	final DefaultSettingsStore settings;
	
	public NavigationModel(RouteSelectionModel routeSelection, SpeedLimitData speedLimit, NavigationStateModel stateModel, DefaultSettingsStore settings) {
		this.routeSelection = routeSelection;
		this.speedLimit = speedLimit;
		this.stateModel = stateModel;
		this.settings = settings;
	}
	
	public final void refresh() {
		this.notifyObservers();
	}
		
	@Override
	public final void onRouteResult(TrackedLocation location, RouteDefinition route,Collection<RouteAction> reachedGoals) {
		this.notifyObservers();
	}

	@Override
	public final void onRouteCleared() {
		this.notifyObservers();
	}

}
