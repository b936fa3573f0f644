/*
 * Supplies a segment list that is always empty: each call returns a new, modifiable ArrayList
 * holding no tile ids.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.j.contracts.SegmentList;

import java.util.ArrayList;
import java.util.List;

public final class EmptyTileListProvider implements SegmentList {
    @Override
    public List<TileId> getSegmentList() {
        return new ArrayList<>();
    }
}
