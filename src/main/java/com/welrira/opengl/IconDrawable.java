/*
 * Exposes one icon set as a page source. The hash comes from the set's model, tiles are drawn into
 * a bitmap renderer at the given offset with scale 1, and each glyph reports the size and hot
 * point of the matching image. Every lookup passes the same flag value, which IconStyleCache sets
 * from its dark flag.
 */
package com.welrira.opengl;

import com.welrira.model.icons.IconImage;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.ui.graphics.BitmapRenderer;
import com.welrira.ui.graphics.icons.IconSet;

final class IconDrawable implements PageSource {
    private final IconSet icon;
    private final int flagBits;

    IconDrawable(IconSet icon, boolean flip) {
        this(icon, flip, (byte) 0);
    }

    private IconDrawable(IconSet icon, boolean flip, byte strip) {
        this.icon = icon;
        this.flagBits = flip ? 1 : 0;
    }

    @Override
    public final ContentHash getHash() {
        return icon.model.hash;
    }

    @Override
    public final int getCount() {
        return this.icon.getCount();
    }

    @Override
    public final void drawTile(int q, BitmapRenderer render, float txo, float tyo) {
        this.icon.draw(render, txo, tyo, q, this.flagBits, 1.0F);
    }

    @Override
    public final IconSprite getGlyph(final int q) {
        // The image is fetched once here; the returned sprite reads its size and hot point on each
        // call.
        final IconImage image = this.icon.getImage(q, this.flagBits);

        return new IconSprite() {
            @Override
            public final int getWidth() {
                return image.getWidth();
            }

            @Override
            public final int getHeight() {
                return image.getHeight();
            }

            @Override
            public final float getU() {
                return image.getHotPointX();
            }

            @Override
            public final float getV() {
                return image.getHotPointY();
            }
        };
    }

}
