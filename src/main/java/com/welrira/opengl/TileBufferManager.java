/*
 * Caches TileBuffers in an access-ordered map and fills them with render data one tile at a time.
 * loadBuffers picks the next tile and load submits its build to a single background thread. The
 * result is posted back through callbacks, where setRenderData runs. busy allows only one build in
 * flight, and resetTime lets clear drop builds that started before it. Subclasses supply build.
 */
package com.welrira.opengl;

import android.os.SystemClock;

import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.Keyed;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.utils.PriorityThreadFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

abstract class TileBufferManager {
    final Map<TileId, TileBuffer> buffers;
    final ExecutorService executor;
    final RenderCallbacks callbacks;

    boolean busy;
    long resetTime;

    TileBufferManager(RenderCallbacks callbacks) {
        this.callbacks = callbacks;
        this.executor = Executors
                .newSingleThreadExecutor(PriorityThreadFactory
                        .createPrioritizedFactory("TileBuffers", 3));
        // Access-ordered cache; the least recently used buffer is released above 160 entries.
        this.buffers = new LinkedHashMap<TileId, TileBuffer>(321, 0.5f, true) {
            // Before the eldest entry is dropped, its GPU data is released so evicted tiles free
            // their buffers.
            @Override
            protected boolean removeEldestEntry(Map.Entry<TileId, TileBuffer> eldest) {
                boolean removed;
                int size = this.size();
                if (size > 160) {
                    eldest.getValue().clearRenderData();
                    removed = true;
                } else {
                    removed = false;
                }
                return removed;
            }
        };
    }

    /**
     * The first pass attaches marker groups to every route tile. Unless a build is in flight,
     * tiles without data are tried next, then tiles marked dirty by their flag or the filter. Each
     * pass returns after the first submitted build, so at most one build starts per call.
     */
    final void loadBuffers(final TileLayer tileLayer,
                          KeyFilter filter,
                          final PooledRouteList routes,
                          WaypointMarkers markers,
                          ObjectOverlay layer) {
        TileBuffer tile;
        int size = routes.size;

        for (int i = size - 1; i >= 0; --i) {
            tile = routes.getItem(i);

            StateHolder holder = tile.states;
            tile.attachTo(markers, holder.leftCallback);
            tile.attachTo(layer, holder.rightCallback);
        }

        if (this.busy) {
            return;
        }

        for (int i = size - 1; i >= 0; --i) {
            tile = routes.getItem(i);
            if (!tile.hasRenderData() && this.load(tileLayer, tile)) {
                return;
            }
        }
        for (int i = size - 1; i >= 0; --i) {
            tile = routes.getItem(i);
            // The dirty flag stays set until setRenderData clears it, so a filter match persists
            // across calls.
            tile.dirty = tile.dirty || filter.matches(tile);

            if (tile.dirty && this.load(tileLayer, tile)) {
                return;
            }
        }
    }

    /**
     * Returns false when the store has no tile, or when the stored key is not newer than the
     * buffer's. In that second case the stored tile is removed from the layer. Example: buffer key
     * 0 and stored key 5 start a build. Returns true once a build is attempted, even if the
     * executor rejects it.
     */
    private boolean load(final TileLayer layer, final TileBuffer buffer) {
        final TileId tileId = buffer.tileId;
        Keyed keyed = layer.store.findTile(tileId);
        if (keyed == null) {
            return false;
        }
        final long storedKey = keyed.getKey();

        long currentKey = buffer.getKey();
        if (currentKey >= storedKey) {
            layer.removeTile(tileId);
            return false;
        }

        // Captured so a clear between submit and completion makes the result stale.
        final long startTime = this.resetTime;

        this.busy = true;
        try {
            this.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    long realTime = SystemClock.elapsedRealtime();
                    // Runs on the executor thread; the result is applied only on the callbacks
                    // thread.
                    final RouteRenderData data = build(layer, buffer, storedKey);
                    int code = buffer.tileId.code;
                    com.welrira.logging.DebugLog.isEnabled();

                    callbacks.post(new Runnable() {
                        @Override
                        public final void run() {
                            long elapsed = SystemClock.elapsedRealtime();

                            // Results built before the last reset are dropped.
                            if (data != null && resetTime == startTime) {
                                // A null result is not applied, but busy is still cleared so the
                                // next call can try again.
                                buffer.setRenderData(data);
                            }

                            busy = false;

                            com.welrira.logging.DebugLog.isEnabled();
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            this.busy = false;
        }
        return true;
    }

    /**
     * Moving resetTime makes any in-flight build's result be dropped when it arrives. The map is
     * always emptied, but buffers keep their GPU data unless clearRenderData is true.
     */
    final void clear(boolean clearRenderData) {
        this.resetTime = SystemClock.elapsedRealtime();
        if (clearRenderData) {
            for (TileBuffer buffer : this.buffers.values()) {
                buffer.clearRenderData();
            }
        }
        this.buffers.clear();
    }

    /**
     * Called on the executor thread; may return null when nothing should be applied.
     */
    protected abstract RouteRenderData build(TileLayer layer,
                                             TileBuffer buffer,
                                             long storedKey);
}
