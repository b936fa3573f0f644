/*
 * Orders tile buffers by the level of their tile id, lowest first; equal levels compare as 0.
 */
package com.welrira.tilerender;

import com.welrira.opengl.TileBuffer;

import java.util.Comparator;

final class RenderTileComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        // Casts without checking, so anything that is not a TileBuffer throws ClassCastException;
        // levels 3 and 5 give -1.
        byte firstLevel = ((TileBuffer) first).tileId.level;
        byte secondLevel = ((TileBuffer) second).tileId.level;
        if (firstLevel < secondLevel) {
            return -1;
        }
        return firstLevel <= secondLevel ? 0 : 1;
    }
}
