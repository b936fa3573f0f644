/*
 * Creates a RoadSnapper over the MapView from its provider and returns it as a PositionSnapper.
 * Each get() call builds a new snapper.
 */
package com.welrira.services;

import com.welrira.services.map.MapView;
import com.welrira.ui.location.RoadSnapper;
import com.welrira.ui.location.tracking.PositionSnapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationSourceFactory implements Factory {
    private final ServiceModule module;

    private final Provider<MapView> mapProvider;

    @Override
    public final Object get() {
        // The provider is asked on every call, so each snapper gets whatever MapView the provider
        // returns at that moment.
        MapView mapView = this.mapProvider.get();
        // Declaring the local as PositionSnapper requires RoadSnapper to be one, and the compiler
        // checks this here.
        PositionSnapper snapper = new RoadSnapper(mapView);
        return Preconditions.checkNotNull(snapper, "Cannot return null from a non-@Nullable @Provides method");
    }

    private LocationSourceFactory(ServiceModule module, Provider<MapView> mapProvider) {
        this.module = module;
        this.mapProvider = mapProvider;
    }

    public static LocationSourceFactory create(ServiceModule module, Provider<MapView> mapProvider) {
        return new LocationSourceFactory(module, mapProvider);
    }
}
