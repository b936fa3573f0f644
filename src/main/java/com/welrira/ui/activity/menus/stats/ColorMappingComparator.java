/*
 * Orders colour mappings by weight, highest first, so weights 0.2 and 0.8 sort as 0.8 and then
 * 0.2.
 */
package com.welrira.ui.activity.menus.stats;

import java.util.Comparator;

public final class ColorMappingComparator implements Comparator {
    public ColorMappingComparator() {
    }

    public final int compare(Object a, Object b) {
        ColorMappingParcelable x = (ColorMappingParcelable) a;
        ColorMappingParcelable y = (ColorMappingParcelable) b;
        return Float.compare(y.weight, x.weight);
    }
}
