/*
 * Dagger factory for TileDependencies. create captures the seven providers, and get builds a new
 * TileDependencies from them on every call without resolving any provider itself. Because the
 * providers are passed through unresolved, their get() calls happen later, when
 * TileRenderScheduler starts tasks.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Dispatcher;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.Marker;
import com.welrira.j.contracts.SegmentLoader;
import com.welrira.j.contracts.TileLoader;
import com.welrira.services.map.DiskTileCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TileDependenciesFactory implements Factory {
    private final Provider<DiskTileCache> simplifiedMapProvider;
    private final Provider<DiskTileCache> regularMapProvider;
    private final Provider<Marker> tileSourceProvider;
    private final Provider<SegmentLoader> tileCacheProvider;
    private final Provider<TileLoader> tileRendererProvider;
    private final Provider<Dispatcher> tileSettingsProvider;
    private final Provider<MapController> regularTileLabelProvider;
    
    /**
     * Private, so instances come only from create.
     */
    private TileDependenciesFactory(Provider<DiskTileCache> simplifiedMapProvider, Provider<DiskTileCache> regularMapProvider, Provider<Marker> tileSourceProvider, Provider<SegmentLoader> tileCacheProvider, Provider<TileLoader> tileRendererProvider, Provider<Dispatcher> tileSettingsProvider, Provider<MapController> regularTileLabelProvider) {
        this.simplifiedMapProvider = simplifiedMapProvider;
        this.regularMapProvider = regularMapProvider;
        this.tileSourceProvider = tileSourceProvider;
        this.tileCacheProvider = tileCacheProvider;
        this.tileRendererProvider = tileRendererProvider;
        this.tileSettingsProvider = tileSettingsProvider;
        this.regularTileLabelProvider = regularTileLabelProvider;
    }
    
    /**
     * Returns Object because Factory is used raw here. Nothing is cached, so two calls give two
     * distinct TileDependencies that share the same providers.
     */
    @Override
    public final Object get() {
        return new TileDependencies(simplifiedMapProvider, regularMapProvider, tileSourceProvider, tileCacheProvider, tileRendererProvider, tileSettingsProvider, regularTileLabelProvider);
    }
    
    /**
     * Both DiskTileCache parameters have the same type, so argument order alone tells simplified
     * from regular, and the compiler cannot catch a swap.
     */
    public static TileDependenciesFactory create(Provider<DiskTileCache> simplifiedMapProvider, Provider<DiskTileCache> regularMapProvider, Provider<Marker> tileSourceProvider, Provider<SegmentLoader> tileCacheProvider, Provider<TileLoader> tileRendererProvider, Provider<Dispatcher> tileSettingsProvider, Provider<MapController> regularTileLabelProvider) {
        return new TileDependenciesFactory(simplifiedMapProvider, regularMapProvider, tileSourceProvider, tileCacheProvider, tileRendererProvider, tileSettingsProvider, regularTileLabelProvider);
    }
}
