/*
 * Supplies per-level fill and outline colour pairs and one default pair.
 */
package com.welrira.datamodel.maps.compact;

public interface CompactPaletteSource {

    ColorPair fillColors(int level);

    ColorPair outlineColors(int level);

    ColorPair defaultColors();
}
