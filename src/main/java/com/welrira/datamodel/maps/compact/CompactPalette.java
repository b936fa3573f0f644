/*
 * Fixed CompactStyle that ignores its arguments: every level gets the same fill and outline pairs
 * and every category the same RoadCategory. getRoadData and getPlaceAt return null, so callers
 * must handle null from those two.
 */
package com.welrira.datamodel.maps.compact;

public final class CompactPalette implements CompactStyle {

    /**
     * Built once per instance and returned as the same objects on every call.
     */
    private final ColorPair darkColors = new ColorPairImpl(0x000000, 0x808080);
    private final ColorPair dimmedColors = new ColorPairImpl(0xCCCCCC, 0x222222);
    private final ColorPair lightColors = new ColorPairImpl(0xE0E0E0, 0x000000);
    private final RoadCategory styleEntries = new RoadCategory();

    @Override
    public final ColorLevel getRoadData(int index) {
        return null;
    }

    @Override
    public final RoadCategory getCategory(int category) {
        return this.styleEntries;
    }

    @Override
    public final ColorPair fillColors(int level) {
        return this.darkColors;
    }

    @Override
    public final ColorPair defaultColors() {
        return this.lightColors;
    }

    @Override
    public final ColorPair outlineColors(int level) {
        return this.dimmedColors;
    }

    @Override
    public final LimitSign getPlaceAt(int landmarkIndex) {
        return null;
    }
}
