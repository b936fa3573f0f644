/*
 * Wraps the MapManager from its provider in a new SpeedGate on every get() call and returns the
 * SpeedGate under its own type.
 */
package com.welrira.services;

import com.welrira.services.map.MapManager;
import com.welrira.ui.location.SpeedGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationModelFactory implements Factory {
    private final ServiceModule module;

    private final Provider<MapManager> mapManagerProvider;

    @Override
    public final Object get() {
        MapManager mapManager = this.mapManagerProvider.get();
        // The value is built with new, so it is never null and checkNotNull only passes it
        // through.
        SpeedGate speedGate = Preconditions.checkNotNull(new SpeedGate(mapManager), "Cannot return null from a non-@Nullable @Provides method");
        return speedGate;
    }

    private LocationModelFactory(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        this.module = module;
        this.mapManagerProvider = mapManagerProvider;
    }

    /**
     * Stores the module and provider as given; a null provider surfaces only when get() runs.
     */
    public static LocationModelFactory create(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        return new LocationModelFactory(module, mapManagerProvider);
    }
}
