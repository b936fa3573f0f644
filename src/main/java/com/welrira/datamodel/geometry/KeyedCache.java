/*
 * Holds one public mutable map from tile id to payload; callers add and remove entries directly.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.TileId;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-tile payloads of one route at one zoom level, taken out tile by tile as the tiles are drawn.
 */
public class KeyedCache<S> {

    public final Map<TileId, S> cache = new HashMap<TileId, S>();

}
