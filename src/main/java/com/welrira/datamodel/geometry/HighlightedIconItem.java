/*
 * IconItem whose isHighlighted always returns true. Its constructor passes every argument
 * unchanged to IconItem.
 */
package com.welrira.datamodel.geometry;

import com.welrira.ui.graphics.icons.IconStoreKind;

public final class HighlightedIconItem extends IconItem {

    public HighlightedIconItem(LocatedItem poi, IconStoreKind poiMapIconKind,
        int iconIdentifier) {
        super(poi, poiMapIconKind, iconIdentifier);
    }

    @Override
    public final boolean isHighlighted() {
        return true;
    }

}
