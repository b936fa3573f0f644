/*
 * Dagger factory for NavigationLocationTracker. create() stores the module and two providers, and
 * every get() asks the map provider and then the route-tracker provider for instances before
 * constructing the tracker from them.
 */
package com.welrira.services;

import com.welrira.services.map.MapView;
import com.welrira.ui.controller.NavigationLocationTracker;
import com.welrira.ui.location.tracking.RouteTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a NavigationLocationTracker from a map view and route tracker, new per call.
 */
public final class NavigationLocationTrackerFactory implements Factory<NavigationLocationTracker> {
    /**
     * Fields are declared in a different order from the constructor parameters; the constructor
     * assigns them by name, so the declaration order has no effect.
     */
    private final Provider<RouteTracker> locationSource;
    private final ServiceModule module;
    private final Provider<MapView> mapSource;

    private NavigationLocationTrackerFactory(ServiceModule module, Provider<MapView> mapSource, Provider<RouteTracker> locationSource) {
        this.module = module;
        this.mapSource = mapSource;
        this.locationSource = locationSource;
    }

    @Override
    public final NavigationLocationTracker get() {
        // The map view is resolved before the route tracker; a failure in the first stops the
        // second.
        return Preconditions.checkNotNull(new NavigationLocationTracker(this.mapSource.get(), this.locationSource.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Arguments go straight to the private constructor with nothing checked.
     */
    public static NavigationLocationTrackerFactory create(ServiceModule module, Provider<MapView> mapSource, Provider<RouteTracker> locationSource) {
        return new NavigationLocationTrackerFactory(module, mapSource, locationSource);
    }
}
