/*
 * Joins the value lookups and the compact palette with the background colours, the border switch
 * and the traffic colour levels; ScaledModel is one implementation and forwards to another.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.CompactPaletteSource;

/**
 * The map style as the renderer reads it: lookups, road widths, palette and traffic colours.
 */
public interface ToggleableSource extends ValueSampler, CompactPaletteSource {

    ColorPair getBackgroundColors();

    boolean showsRoadBorders();

    /**
     * The traffic colour level of the given dynamic road index, or null when none is shown.
     */
    ColorLevel getColorLevel(int level);

}
