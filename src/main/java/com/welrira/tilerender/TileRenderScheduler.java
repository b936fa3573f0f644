/*
 * Keeps one background fetch task per wanted tile and collects the buffers those tasks produce.
 * setSegments cancels tasks for tiles that dropped out of the requested list. It starts a task for
 * each requested tile not already running, on a single worker thread, so tasks run one at a time
 * in submission order. Each task receives this object; renderGeometry stores a finished buffer,
 * renderSegment records a failure, and both clear the tile's entry so a later request can start it
 * afresh. getGeometries drains the stored buffers.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.j.contracts.GeometryHolder;
import com.welrira.j.contracts.ToggleProvider;
import com.welrira.j.contracts.SegmentRenderer;
import com.welrira.opengl.TileBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Inject;

public final class TileRenderScheduler implements SegmentRenderer, GeometryHolder {

    private final TileDependencies mapTileLoader;

    /**
     * Tiles that have a task in flight, guarded by lock; an entry leaves only through
     * renderGeometry or renderSegment.
     */
    private final Map<TileId, ToggleProvider<Void>> tileCache = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private final List<TileBuffer> readyTiles = new ArrayList<>();

    @Inject
    public TileRenderScheduler(TileDependencies mapTileLoader) {
        this.mapTileLoader = mapTileLoader;

    }


    @Override
    public void setSegments(List<TileId> list) {
        for (TileId tileId : list) {
            new StringBuilder("requestedTile : ").append(tileId);
        }

        Map<TileId, ToggleProvider<Void>> copy;
        synchronized (lock) {
            // A snapshot, so the cancellation loop below runs without holding the lock.
            copy = new HashMap<>(tileCache);
        }

        // Cancels running tasks for tiles that are no longer requested
        for (Map.Entry<TileId, ToggleProvider<Void>> entry : copy.entrySet()) {
            // Tiles that are still requested, and tasks whose source is already ready, are left
            // alone.
            if (!list.contains(entry.getKey()) && !entry.getValue().getSource().isReady()) {
                new StringBuilder("cancelled : ").append(entry.getKey());
                entry.getValue().getSource().prepare();
            }
        }
        for (TileId tileId : list) {
            // This check and the insertion run under the lock, so a task finishing at that moment
            // cannot remove its entry in between.
            synchronized (lock) {
            // A tile that is already in flight, or listed twice, gets only one task.
            if (!tileCache.containsKey(tileId)) {
                CancellationFlag cancelFlag = new CancellationFlag();
                TileFetchTask task = new TileFetchTask(
                        cancelFlag,
                        tileId,
                        this,
                        mapTileLoader.simplifiedMapProvider.get(),
                        mapTileLoader.regularMapProvider.get(),
                        mapTileLoader.tileSourceProvider.get(),
                        mapTileLoader.tileCacheProvider.get(),
                        mapTileLoader.tileRendererProvider.get(),
                        mapTileLoader.tileSettingsProvider.get(),
                        mapTileLoader.regularTileLabelProvider.get()
                );
                Future future = executor.submit(task);
                synchronized (lock) {
                    tileCache.put(tileId, new FutureHandle<Void>(future, cancelFlag));
                }
            }
            }
        }
    }


    @Override
    public void renderGeometry(TileBuffer tileBuffer) {
        new StringBuilder("onRenderReadyTileCreated : ").append(tileBuffer.tileId);
        synchronized (lock) {
            readyTiles.add(tileBuffer);
            // Removing the entry lets a later setSegments start this tile again.
            tileCache.remove(tileBuffer.tileId);
        }
    }

    @Override
    public void renderSegment(TileId tileId) {
        new StringBuilder("onRenderReadyTileCreationFailure : ").append(tileId);
        synchronized (lock) {
            tileCache.remove(tileId);
        }
    }

    @Override
    public List<TileBuffer> getGeometries() {
        synchronized (lock) {
            // Copy and clear happen under one lock, so each buffer is returned once; when none are
            // ready the result is an empty list.
            List<TileBuffer> list = new ArrayList<>(readyTiles);
            readyTiles.clear();
            return list;
        }
    }
}
