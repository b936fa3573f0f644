/*
 * LinkedHashMap kept in access order and capped at 80 tiles.
 */
package com.welrira.datamodel.maps.compact;

import java.util.LinkedHashMap;
import java.util.Map;

class LruTileMap extends LinkedHashMap<TileId, FullTile> {
    final int maxEntries;
    final LruDatamodelCache.EvictionListener listener;

    LruTileMap(LruDatamodelCache cache) {
        // access order, so the least recently used tile is evicted first
        super(16, 0.75f, true);
        this.maxEntries = 80;
        this.listener = null;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<TileId, FullTile> eldest) {
        // Checked after each insert: putting an 81st distinct tile makes size 81, so the least
        // recently used entry is dropped.
        boolean evicting = this.size() > maxEntries;
        if (evicting && listener != null) {
            eldest.getKey();
        }
        return evicting;
    }
}
