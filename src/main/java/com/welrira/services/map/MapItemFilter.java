/*
 * Predicate that decides whether a tile, given by its TileId, is accepted.
 */
package com.welrira.services.map;

import com.welrira.datamodel.maps.compact.TileId;

public interface MapItemFilter {

    boolean accepts(TileId id);

}
