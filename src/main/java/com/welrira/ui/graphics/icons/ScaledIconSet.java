/*
 * Applies a fixed scale to an IconSet whose library, model and sprite cache it shares. draw
 * multiplies the caller's scale by it, so 0.17 times 1 gives 0.17, and getImage wraps each image
 * in a ScaledIconImage.
 */
package com.welrira.ui.graphics.icons;

import com.welrira.model.icons.IconImage;
import com.welrira.model.icons.ScaledIconImage;
import com.welrira.ui.graphics.BitmapRenderer;

public final class ScaledIconSet extends IconSet {
    private final float scale;

    public ScaledIconSet(IconSet set, float scale) {
        super(set);
        this.scale = scale;
    }

    @Override
    public final synchronized void draw(final BitmapRenderer renderer, final float x, final float y, final int index, final int variant, final float scale) {
        super.draw(renderer, x, y, index, variant, this.scale * scale);
    }

    @Override
    public final IconImage getImage(final int imageIndex, final int variant) {
        final IconImage image = super.getImage(imageIndex, variant);
        return new ScaledIconImage(image, this.scale);
    }
}
