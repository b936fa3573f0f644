/*
 * Builds a new TileDownloadQueue from a MapWorker and two DiskTileCache instances on each get()
 * call. The two caches have the same type, so only argument position tells them apart.
 */
package com.welrira.services;

import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapWorker;
import com.welrira.tilerender.TileDownloadQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapServiceFactory implements Factory {
    private final ServiceModule module;
    private final Provider<MapWorker> mapWorkerProvider;
    /**
     * Supplies the DiskTileCache passed second to TileDownloadQueue.
     */
    private final Provider<DiskTileCache> firstMapProvider;
    /**
     * Supplies the DiskTileCache passed third. Swapping this provider with firstMapProvider would
     * still compile, but it would silently swap the two caches' roles in the queue.
     */
    private final Provider<DiskTileCache> secondMapProvider;

    @Override
    public final Object get() {
        // Arguments are resolved left to right: the MapWorker first, then the first cache, then
        // the second.
        return Preconditions.checkNotNull(new TileDownloadQueue(this.mapWorkerProvider.get(), this.firstMapProvider.get(), this.secondMapProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MapServiceFactory(ServiceModule module, Provider<MapWorker> mapWorkerProvider, Provider<DiskTileCache> firstMapProvider, Provider<DiskTileCache> secondMapProvider) {
        this.module = module;
        this.mapWorkerProvider = mapWorkerProvider;
        this.firstMapProvider = firstMapProvider;
        this.secondMapProvider = secondMapProvider;
    }

    public static MapServiceFactory create(ServiceModule module, Provider<MapWorker> mapWorkerProvider, Provider<DiskTileCache> firstMapProvider, Provider<DiskTileCache> secondMapProvider) {
        return new MapServiceFactory(module, mapWorkerProvider, firstMapProvider, secondMapProvider);
    }
}
