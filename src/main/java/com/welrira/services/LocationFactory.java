package com.welrira.services;

import com.welrira.services.map.MapManager;
import com.welrira.ui.location.LiveSplitPointTracker;
import com.welrira.ui.location.tracking.RouteTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that wraps the MapManager in a new LiveSplitPointTracker. It returns that tracker as
 * the RouteTracker binding, which other factories such as NavigatorFactory consume.
 */
public final class LocationFactory implements Factory {
    private final ServiceModule module;

    private final Provider<MapManager> mapManagerProvider;

    @Override
    public final Object get() {
        MapManager mapManager = this.mapManagerProvider.get();
        // This cast requires that LiveSplitPointTracker implements RouteTracker.
        RouteTracker routeTracker = (RouteTracker) Preconditions.checkNotNull(new LiveSplitPointTracker(mapManager), "Cannot return null from a non-@Nullable @Provides method");
        return routeTracker;
    }

    private LocationFactory(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        this.module = module;
        this.mapManagerProvider = mapManagerProvider;
    }

    public static LocationFactory create(ServiceModule module, Provider<MapManager> mapManagerProvider) {
        return new LocationFactory(module, mapManagerProvider);
    }
}
