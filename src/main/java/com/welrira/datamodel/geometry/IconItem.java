/*
 * Wraps a located item with an icon store kind and identifier for ranked icon drawing. The
 * identifier doubles as the priority and the score is fixed at 1. The item is never highlighted
 * unless a subclass overrides isHighlighted.
 */
package com.welrira.datamodel.geometry;

import com.welrira.ui.graphics.icons.IconStoreKind;

/**
 * An item shown with the icon of the given id from the store of the given kind.
 */
public class IconItem implements RankedIconItem {

    private final LocatedItem item;
    private final IconStoreKind kind;
    private final int iconIdentifier;

    public IconItem(LocatedItem item, IconStoreKind kind, int iconIdentifier) {
        this.item = item;
        this.kind = kind;
        this.iconIdentifier = iconIdentifier;
    }

    @Override
    public final IconStoreKind getIconKind() {
        return kind;
    }

    @Override
    public final int getPriority() {
        return iconIdentifier;
    }

    @Override
    public final float getScore() {
        return 1f;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public final LocatedItem getItem() {
        return item;
    }

}
