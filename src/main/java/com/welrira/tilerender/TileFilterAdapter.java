/*
 * Adapts a TileRequestProvider to MapItemFilter: a tile is accepted exactly when the provider
 * reports it as needed.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.services.map.MapItemFilter;
import com.welrira.services.map.TileRequestProvider;

public final class TileFilterAdapter implements MapItemFilter {

    private final TileRequestProvider mapFilter;
    
    public TileFilterAdapter(TileRequestProvider mapFilter) {
        this.mapFilter = mapFilter;
    }


    @Override
    public boolean accepts(TileId t) {
        return mapFilter.isTileNeeded(t);
    }
}
