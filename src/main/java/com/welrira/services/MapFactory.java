/*
 * Exposes the MapManager from its provider as a MapView. It returns that same object rather than
 * building a new one.
 */
package com.welrira.services;

import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapFactory implements Factory {
    private final ServiceModule module;

    private final Provider<MapManager> mapManagerProvider;

    @Override
    public final Object get() {
        // A null MapManager throws NullPointerException with this message. A non-null one that is
        // not a MapView throws ClassCastException at the cast.
        return (MapView) Preconditions.checkNotNull(this.mapManagerProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MapFactory(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        this.module = module;
        this.mapManagerProvider = mapManagerProvider;
    }

    public static MapFactory create(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        return new MapFactory(module, mapManagerProvider);
    }
}
