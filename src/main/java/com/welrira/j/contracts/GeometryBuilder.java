package com.welrira.j.contracts;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.TileBuffer;

import java.util.List;

/**
 * Builds one geometry buffer list from the given segments.
 */
public interface GeometryBuilder {
    List<TileBuffer> buildGeometries(List<TileId> segments);
}
