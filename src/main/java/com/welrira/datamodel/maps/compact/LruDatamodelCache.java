/*
 * Tile cache with two synchronized maps. putTile fills an access-ordered map capped by LruTileMap,
 * and getTile pins a cached tile into a second map, handing it out only when it was not already
 * pinned. removeTile releases a pin and throws IllegalStateException if there was none. findTile
 * checks pinned entries and then LRU entries without pinning; clear empties only the LRU map.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.Keyed;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LruDatamodelCache implements TileStore {

    private final Map<TileId, FullTile> pinnedEntries = Collections.synchronizedMap(new HashMap<TileId, FullTile>());
    private final Map<TileId, FullTile> lruEntries = Collections.synchronizedMap(new LruTileMap(this));

    public interface EvictionListener {

    }

    @Override
    public final boolean containsTile(TileId tileId) {
        return this.lruEntries.containsKey(tileId);
    }

    @Override
    public final Keyed getTile(TileId tileId) {
        final FullTile vt = this.lruEntries.get(tileId);
        if (vt != null) {
            // Locking the synchronized map's own monitor makes the check and the put one step, so
            // two threads cannot both pin the same tile.
            synchronized (this.pinnedEntries) {
                if (!this.pinnedEntries.containsKey(tileId)) {
                    this.pinnedEntries.put(tileId, vt);
                    return vt;
                }
            }
        }

        return null;
    }

    @Override
    public final void removeTile(TileId tileId) {
        final FullTile vt = this.pinnedEntries.remove(tileId);
        if (vt == null) {
            throw new IllegalStateException();
        }
    }

    @Override
    public final FullTile findTile(TileId tileId) {
        FullTile entry = this.pinnedEntries.get(tileId);
        if (entry == null) {
            entry = this.lruEntries.get(tileId);
        }
        return entry;
    }

    @Override
    public final void putTile(FullTile tile) {
        this.lruEntries.put(tile.tileId, tile);
    }

    @Override
    public final void clear() {
        this.lruEntries.clear();
    }
}
