package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.TileBuffer;

/**
 * Renders a segment by key, or geometry that is already built.
 */
public interface SegmentRenderer {

    void renderSegment(TileId key);

    void renderGeometry(TileBuffer geometryCache);
}
