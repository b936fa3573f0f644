package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.TileBuffer;

import java.util.List;

/**
 * Stores segments and exposes the geometry buffers built for them.
 */
public interface GeometryHolder {
    List<TileBuffer> getGeometries();

    void setSegments(List<TileId> segments);
}
