package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.FullTile;

/**
 * Loads one tile and passes drawing work to the callback and renderer, gated by the toggle.
 */
public interface TileLoader {
    void loadTile(FullTile fullTile, RenderCallback renderCallback, Toggle toggle, SegmentRenderer segmentRenderer);
}
