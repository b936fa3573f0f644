/*
 * Groups the providers that each tile fetch task needs, so TileRenderScheduler holds one object
 * instead of seven. The fields are package-private and read directly by the scheduler. The
 * scheduler calls get() on every provider each time it starts a task, so the scope of those
 * bindings decides whether tasks share instances.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Dispatcher;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.Marker;
import com.welrira.j.contracts.SegmentLoader;
import com.welrira.j.contracts.TileLoader;
import com.welrira.services.map.DiskTileCache;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public final class TileDependencies {
    /**
     * The two DiskTileCache providers are told apart only by their simplified and regular
     * qualifiers.
     */
    final Provider<DiskTileCache> simplifiedMapProvider;
    final Provider<DiskTileCache> regularMapProvider;
    final Provider<Marker> tileSourceProvider;
    final Provider<SegmentLoader> tileCacheProvider;
    final Provider<TileLoader> tileRendererProvider;
    final Provider<Dispatcher> tileSettingsProvider;
    final Provider<MapController> regularTileLabelProvider;

    @Inject
    public TileDependencies(@Named(value = "simplified") Provider<DiskTileCache> simplifiedMapProvider, @Named(value = "regular") Provider<DiskTileCache> regularMapProvider, Provider<Marker> tileSourceProvider, Provider<SegmentLoader> tileCacheProvider, Provider<TileLoader> tileRendererProvider, Provider<Dispatcher> tileSettingsProvider, @Named(value = "regular") Provider<MapController> regularTileLabelProvider) {
        this.simplifiedMapProvider = simplifiedMapProvider;
        this.regularMapProvider = regularMapProvider;
        this.tileSourceProvider = tileSourceProvider;
        this.tileCacheProvider = tileCacheProvider;
        this.tileRendererProvider = tileRendererProvider;
        this.tileSettingsProvider = tileSettingsProvider;
        this.regularTileLabelProvider = regularTileLabelProvider;
    }
}
