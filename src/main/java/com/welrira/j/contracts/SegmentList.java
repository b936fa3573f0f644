package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;

import java.util.List;

/**
 * Supplies the list of segment identifiers.
 */
public interface SegmentList {
    List<TileId> getSegmentList();
}
