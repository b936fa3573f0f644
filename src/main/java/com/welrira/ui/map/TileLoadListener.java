/*
 * Callback interface with a single method that receives the id of the tile just loaded.
 */
package com.welrira.ui.map;

import com.welrira.datamodel.maps.compact.TileId;

/**
 * Told by a map controller each time a map tile has been loaded into its store, so the map on
 * screen can be redrawn.
 */
public interface TileLoadListener {
    void onTileLoaded(TileId tileId);
}
