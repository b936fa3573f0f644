/*
 * Loads one tile from disk on the calling thread and delivers it through the cache's main-looper
 * handler. When the toggle is ready, it reports only the tile id without reading.
 */
package com.welrira.services.map;

import com.welrira.j.contracts.Toggle;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;

public final class TileLoadTask implements Runnable {
    final DiskTileCache cache;
    final Toggle toggle;
    final TileId tileId;
    final MapSegmentListener listener;
    final boolean force;

    public TileLoadTask(final DiskTileCache cache, final Toggle toggle, final TileId tileId, final MapSegmentListener listener) {
        this.cache = cache;
        this.toggle = toggle;
        this.tileId = tileId;
        this.listener = listener;
        // force is always true, so any tile found on disk is delivered as a chunk regardless of
        // the cache's filter.
        this.force = true;
    }

    @Override
    public void run() {
        if (this.toggle.isReady()) {
            // This branch clears the pending mark and calls the listener on the calling thread,
            // not through the handler.
            this.cache.finishLoading(this.tileId);
            this.listener.onMapSegment(this.tileId);
        } else {
            final FullTile tile = DiskTileCache.readFullTile(this.cache, this.tileId);
            this.cache.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tile != null && (force || !cache.matches(tile))) {
                        listener.onMapChunk(tile);
                    } else {
                        listener.onMapSegment(tileId);
                    }

                    cache.finishLoading(tileId);
                }
            });
        }
    }
}
