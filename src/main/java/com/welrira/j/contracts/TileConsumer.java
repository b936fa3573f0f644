package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;

/**
 * Receives segment identifiers and fully loaded tiles during a load pass.
 */
public interface TileConsumer {
    void visitSegment(TileId segment);

    void visitTile(FullTile tile);
}
