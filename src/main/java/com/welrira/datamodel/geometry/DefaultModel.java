/*
 * Adapts a CompactStyle to the ToggleableSource that map building reads, passing most lookups
 * straight to the style. Only road widths are computed here, from the tile level and the road's
 * index. Road borders are always on.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.LimitSign;

/**
 * The map style of the given compact style. Roads are drawn with borders and get wider with their
 * importance.
 */
public final class DefaultModel implements ToggleableSource {

    /**
     * Width of the narrowest road as a fraction of the tile's height.
     */
    private static final double BASE_WIDTH = 1.0 / 256;

    private final CompactStyle style;

    public DefaultModel(CompactStyle style) {
        this.style = style;
    }

    @Override
    public final RoadCategory getCategory(int index) {
        return style.getCategory(index);
    }

    @Override
    public final ColorLevel getRoadData(int index) {
        // Same lookup as getColorLevel: both read style.getRoadData.
        return getColorLevel(index);
    }

    @Override
    public final LimitSign getPlaceAt(int index) {
        return style.getPlaceAt(index);
    }

    /**
     * The width of a road of the given importance in degrees of latitude at the given tile level:
     * (importance + 2) / 256 of the tile's height.
     */
    @Override
    public final double getValue(byte region, int index) {
        // 1 << (32 - region) fixed-point units span one tile; at region 12 that is 2^20 units,
        // about 0.0439 degrees.
        double tileHeight = FixedPointLocation.latitudeToDegrees(1 << (32 - region));
        // Negative indices count as 0, so the narrowest road is 2/256 of the tile, about 0.00034
        // degrees at region 12.
        return tileHeight * BASE_WIDTH * (Math.max(0, index) + 2);
    }

    @Override
    public final ColorPair fillColors(int level) {
        return style.fillColors(level);
    }

    @Override
    public final ColorPair outlineColors(int level) {
        return style.outlineColors(level);
    }

    @Override
    public final ColorPair defaultColors() {
        return style.defaultColors();
    }

    @Override
    public final ColorPair getBackgroundColors() {
        // The background uses the style's default colors, the same pair defaultColors returns.
        return style.defaultColors();
    }

    @Override
    public final boolean showsRoadBorders() {
        return true;
    }

    @Override
    public final ColorLevel getColorLevel(int level) {
        return style.getRoadData(level);
    }

}
