package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;

/**
 * Loads one segment and feeds results to the consumer, with the toggle as a gate.
 */
public interface SegmentLoader {
    void load(TileId path, TileConsumer consumer, Toggle predicate);
}
