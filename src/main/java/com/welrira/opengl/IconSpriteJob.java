/*
 * Places a ranked icon item at a location, using the day style for its kind from the cache and the
 * frame chosen by the item's priority.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.RankedIconItem;

class IconSpriteJob extends GeoObjectLayer<RankedIconItem> {
    IconSpriteJob(RankedIconItem item, GeoLocation location, IconStyleCache styler) {
        this(item, location, styler.get(item.getIconKind(), false));
    }

    private IconSpriteJob(RankedIconItem item, GeoLocation location, IconStyle style) {
        super(item, location, style, style.getFrame(item.getPriority()));
    }
}
