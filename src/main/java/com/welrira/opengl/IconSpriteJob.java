package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.IconItem2;

class IconSpriteJob extends GeoObjectLayer<IconItem2> {
    IconSpriteJob(IconItem2 item, GeoLocation location, IconStyleCache styler) {
        // Always uses the day style, since dark is passed as false.
        this(item, location, styler.get(item.getIconKind(), false));
    }

    private IconSpriteJob(IconItem2 item, GeoLocation location, IconStyle style) {
        super(item, location, style, style.getFrame(item.getPriority()));
    }
}
