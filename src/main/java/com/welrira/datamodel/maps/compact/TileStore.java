/*
 * Contract for a store of FullTile objects keyed by TileId, which TileLayer calls to add, find,
 * test and remove tiles.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.Keyed;

public interface TileStore {
	public void putTile(FullTile tile);

	public boolean containsTile(TileId id);

	public FullTile findTile(TileId id);

	void clear();

	Keyed getTile(TileId tileId);

	void removeTile(TileId tileId);
}
