/*
 * Pairs a located item with the key used to look up its drawable, and hands both back unchanged
 * through the DrawableSource interface.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.DrawableSource;

final class LocatedItemDrawable implements DrawableSource {

    private final LocatedItem item;
    private final DrawableKey key;

    LocatedItemDrawable(LocatedItem item, DrawableKey key) {
        this.item = item;
        this.key = key;
    }

    @Override
    public final DrawableKey getDrawableKey() {
        return this.key;
    }

    @Override
    public final LocatedItem getSource() {
        return this.item;
    }
}
