/*
 * Immutable package-private ColorPair whose two colours are fixed at construction; CompactPalette
 * builds its constant dark, dimmed and light pairs from it.
 */
package com.welrira.datamodel.maps.compact;

final class ColorPairImpl implements ColorPair {

    private final int primaryColorValue;
    private final int secondaryColorValue;

    ColorPairImpl(int primaryColor, int secondaryColor) {
        this.primaryColorValue = primaryColor;
        this.secondaryColorValue = secondaryColor;
    }

    @Override
    public final int primaryColor() {
        return this.primaryColorValue;
    }

    @Override
    public final int secondaryColor() {
        return this.secondaryColorValue;
    }
}
