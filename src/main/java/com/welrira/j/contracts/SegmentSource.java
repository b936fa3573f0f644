package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;

import java.util.List;

/**
 * Supplies the tile identifiers to process.
 */
public interface SegmentSource {
    List<TileId> getSegments();
}
