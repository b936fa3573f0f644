/*
 * Both helpers walk the list in the same order, so index i of the colour array and of the bound
 * array describe the same band.
 */
package com.welrira.ui.activity.menus.stats;

import java.util.List;

/**
 * Turns the server's colour bands into the arrays the pie charts colour their value by: one
 * colour per band and its lower bound in percent (a weight of 0.5 gives 50).
 */
final class ColorMappingUtils {

    private ColorMappingUtils() {
    }

    static int[] toColors(List<ColorMappingParcelable> mappings) {
        // An empty list gives empty arrays.
        final int[] colors = new int[mappings.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = mappings.get(i).index;
        }
        return colors;
    }

    static int[] toLowerBounds(List<ColorMappingParcelable> mappings) {
        final int[] bounds = new int[mappings.size()];
        for (int i = 0; i < bounds.length; i++) {
            // Math.round on the float product rounds to the nearest int, so a weight of 0.126
            // gives 12.6 and then 13.
            bounds[i] = Math.round(mappings.get(i).weight * 100);
        }
        return bounds;
    }
}
