/*
 * Wraps one icon library and its sprite renderer, and draws an icon with optional selection,
 * offset-copy and highlight layers onto a BitmapRenderer. Drawing goes through
 * MapSpriteRenderer.drawIcons, which calls back into a sprite drawer. That drawer decodes each
 * anchor's raw bytes into a Bitmap, keeps it behind a weak reference and hands it to the renderer
 * stored by the current draw call. Id lookups map an icon id to an image index through the
 * library's parallel identifier and mapping arrays.
 */
package com.welrira.ui.graphics.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrira.model.icons.Anchor;
import com.welrira.model.icons.IconImage;
import com.welrira.model.icons.CursorIcons;
import com.welrira.model.icons.IconLibrary;
import com.welrira.model.icons.MapSpriteRenderer;
import com.welrira.ui.graphics.BitmapRenderer;
import com.welrira.utils.IndexMapping;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IconSet {
    public final IndexMapping table;
    public final MapSpriteRenderer model;
    public final String name;

    /**
     * Callback handed to drawIcons. It reads the renderer field, so it only works while a draw
     * call has set it.
     */
    private final MapSpriteRenderer.SpriteDrawer bitmapLoader = new MapSpriteRenderer.SpriteDrawer() {
        @Override
        public void drawSprite(final Anchor anchor, float x, float y, float scale) {
            final WeakReference<Bitmap> bitmapRef = bitmapCache.get(anchor);

            Bitmap spriteBitmap = null;
            if (bitmapRef != null) {
                spriteBitmap = bitmapRef.get();
            }

            // Decodes again when the anchor is new or its weakly held bitmap has been collected;
            // the fresh bitmap replaces the stale entry.
            if (spriteBitmap == null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;

                final byte[] rawData = anchor.rawData;
                spriteBitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);

                bitmapCache.put(anchor, new WeakReference<Bitmap>(spriteBitmap));
            }

            renderer.draw(spriteBitmap, x, y, scale);
        }
    };

    /**
     * The copy shares the bitmap cache, model and table with the source set, so a subclass such as
     * ScaledIconSet reuses sprites that are already decoded.
     */
    protected IconSet(IconSet set) {
        this.table = set.table;
        this.model = set.model;
        this.bitmapCache = set.bitmapCache;
        this.name = set.name;
    }

    public IconSet(String name, IndexMapping table, MapSpriteRenderer model) {
        this.table = table;
        this.model = model;
        this.bitmapCache = new HashMap<Anchor, WeakReference<Bitmap>>();
        this.name = name;
    }

    public final Map<Anchor, WeakReference<Bitmap>> bitmapCache;
    BitmapRenderer renderer;

    /**
     * Synchronized because the renderer is kept in a field read by the sprite drawer; a concurrent
     * draw would otherwise swap it in the middle of a call.
     */
    public synchronized void draw(BitmapRenderer renderer, float x, float y, int index, int variant, float scale) {
        this.renderer = renderer;
        final MapSpriteRenderer model = this.model;
        final MapSpriteRenderer.SpriteDrawer drawer = bitmapLoader;
        // bit 0x40: position the icon by its hot point instead of its corner
        final boolean anchored = (variant & 0x40) != 0;
        // The variant bits tested by hasNoFlagOne and hasNoFlagTwo choose which icon group the
        // image comes from.
        final CursorIcons images = model.library.selectIcons(MapSpriteRenderer.hasNoFlagOne(variant), MapSpriteRenderer.hasNoFlagTwo(variant));
        final IconImage image = images.icons[index];
        if (anchored) {
            // The hot point is scaled before it is subtracted. For example, hot point (10, 20) at
            // scale 2 moves the origin 20 left and 40 up.
            x -= image.getHotPointX() * scale;
            y -= image.getHotPointY() * scale;
        }
        // Layer order is fixed: selection (bit 8) first, then the offset copy (0x10), then the
        // icon, then the highlight (4) last, on top.
        if ((variant & 8) != 0) {
            model.drawIcons(drawer, x, y, images.selection, scale);
        }
        if ((variant & 0x10) != 0) {
            // The offset is a tenth of the image size and is not multiplied by scale, so a 40 by
            // 30 image is copied 4 right and 3 up.
            model.drawIcons(drawer, x + image.getWidth() / 10, y - image.getHeight() / 10, image, scale);
        }
        model.drawIcons(drawer, x, y, image, scale);
        if ((variant & 4) != 0) {
            model.drawIcons(drawer, x, y, images.highlight, scale);
        }
    }

    public final boolean containsId(final int id) {
        return this.model.library.lookup.contains(id);
    }

    /**
     * Linear scan that returns the mapping of the first matching identifier, or -1 when the id is
     * absent.
     */
    public final int indexOf(int id) {
        final IconLibrary lib = model.library;
        final int entries = lib.identifiers.length;
        for (int i = 0; i < entries; i++) {
            if (lib.identifiers[i] == id)
                return lib.mappings[i];
        }
        return -1;
    }

    public IconImage getImage(int imageIndex, int variant) {
        final IconLibrary lib = this.model.library;
        final CursorIcons images = lib.selectIcons(MapSpriteRenderer.hasNoFlagOne(variant), MapSpriteRenderer.hasNoFlagTwo(variant));
        // An index outside the chosen group, such as -1 from indexOf, throws
        // ArrayIndexOutOfBoundsException.
        return images.icons[imageIndex];
    }
    
    public final int getCount() {
        return model.library.mappings.length;
    }
}
