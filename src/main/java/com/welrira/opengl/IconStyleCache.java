/*
 * Builds day and night icon styles once, with each set mapping four icon kinds to a style, and get
 * picks the set by the dark flag. For a kind with an icon set, the style is a paged atlas over a
 * texture named by a day or night prefix plus the kind's file name. For a kind without an icon
 * set, it is an empty style. A kind outside the four yields null from get.
 */
package com.welrira.opengl;

import com.welrira.ui.graphics.icons.IconSet;
import com.welrira.ui.graphics.icons.IconStore;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.EnumMap;

public final class IconStyleCache {
    private final StyleSet dayStyles;
    private final StyleSet nightStyles;

    public IconStyleCache(TextureCacheManager cache, IconStore store) {
        this.dayStyles = new IconStyleCache.StyleSet(cache, store, false);
        this.nightStyles = new IconStyleCache.StyleSet(cache, store, true);
    }

    final IconStyle get(IconStoreKind kind, boolean dark) {
        return (dark ? this.nightStyles : this.dayStyles).styles.get(kind);
    }

    private static final class StyleSet {
        final EnumMap<IconStoreKind, IconStyle> styles = new EnumMap<>(IconStoreKind.class);

        StyleSet(TextureCacheManager storage, IconStore registry, boolean dark) {
            // One frame factory is shared by the four styles of a set.
            ScaledRectFactory factory = new ScaledRectFactory();
            putStyle(this.styles, storage, registry, dark, factory, IconStoreKind.PLACE_CATEGORY);
            putStyle(this.styles, storage, registry, dark, factory, IconStoreKind.WARNING);
            putStyle(this.styles, storage, registry, dark, factory, IconStoreKind.PUBLIC_TRANSPORT);
            putStyle(this.styles, storage, registry, dark, factory, IconStoreKind.SPEED_LIMIT_SCALED);
        }

        private static void putStyle(EnumMap<IconStoreKind, IconStyle> styles, TextureCacheManager storage, IconStore registry, boolean dark, IconFrameFactory factory, IconStoreKind kind) {
            IconSet icons = registry.getIconSet(kind);
            IconStyle style;
            if (icons != null) {
                GlFactory texture = storage.getTextureStore((dark ? "night_" : "day_") + kind.fileName);
                // The dark flag doubles as the icon drawable's flip flag.
                style = new PagedIconAtlas(texture, new IconDrawable(icons, dark), factory, icons.table);
            } else {
                style = IconStyle.createEmpty();
            }

            styles.put(kind, style);
        }
    }
}
