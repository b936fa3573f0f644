/*
 * Adds to chunk delivery a notice that carries only a TileId.
 */
package com.welrira.services.map;

import com.welrira.datamodel.maps.compact.TileId;

public interface MapSegmentListener extends MapChunkListener {
    public void onMapSegment(TileId id);
}
