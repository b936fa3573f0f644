/*
 * Returns one colour of a pair, chosen by the predicate on each call, with its alpha byte forced
 * to 255.
 */
package com.welrira.tilerender;

import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.j.contracts.Predicate;

public final class TileColorMapper implements ColorIndexer {

    private final Predicate useSecondaryColor;
    
    public TileColorMapper(Predicate useSecondaryColor) {
        this.useSecondaryColor = useSecondaryColor;
    }

    /**
     * For example, primary 0x00336699 with isDone false gives 0xFF336699, which is a negative int.
     */
    @Override
    public final int indexOf(ColorPair colorPair) {
        // Forces a fully opaque alpha channel
        return (useSecondaryColor.isDone() ? colorPair.secondaryColor() : colorPair.primaryColor()) | (255 << 24);
    }
}
