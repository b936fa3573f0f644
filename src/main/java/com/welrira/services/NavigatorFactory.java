/*
 * Builds a RouteWaypointTracker from a MapView and a RouteTracker and returns it typed as
 * NavigatorListener. Each get() call asks both providers once and builds a new tracker.
 */
package com.welrira.services;

import com.welrira.services.map.MapView;
import com.welrira.ui.location.tracking.RouteTracker;
import com.welrira.ui.navigator.RouteWaypointTracker;
import com.welrira.ui.navigator.listeners.NavigatorListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NavigatorFactory implements Factory {
    private final ServiceModule module;

    /**
     * Supplies the MapView, the first RouteWaypointTracker constructor argument.
     */
    private final Provider<MapView> mapManagerProvider;
    /**
     * Supplies the RouteTracker, the second constructor argument.
     */
    private final Provider<RouteTracker> locationListenerProvider;

    @Override
    public final Object get() {
        MapView mapView = this.mapManagerProvider.get();
        RouteTracker routeTracker = this.locationListenerProvider.get();
        // The null check runs before the cast and does not fire for an object from new. The cast
        // requires RouteWaypointTracker to be a NavigatorListener, otherwise ClassCastException
        // follows.
        NavigatorListener listener = (NavigatorListener) Preconditions.checkNotNull(new RouteWaypointTracker(mapView, routeTracker), "Cannot return null from a non-@Nullable @Provides method");
        return listener;
    }

    private NavigatorFactory(ServiceModule module, Provider<MapView> mapManagerProvider, Provider<RouteTracker> locationListenerProvider) {
        this.module = module;
        this.mapManagerProvider = mapManagerProvider;
        this.locationListenerProvider = locationListenerProvider;
    }

    public static NavigatorFactory create(ServiceModule module, Provider<MapView> mapManagerProvider, Provider<RouteTracker> locationListenerProvider) {
        return new NavigatorFactory(module, mapManagerProvider, locationListenerProvider);
    }
}
