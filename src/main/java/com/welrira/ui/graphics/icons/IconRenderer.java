/*
 * Renders one icon of an IconSet into a new mutable ARGB_8888 bitmap sized to the icon's image,
 * using variant 0, origin 0, 0 and scale 1.
 */
package com.welrira.ui.graphics.icons;

import android.graphics.Bitmap;

import com.welrira.model.icons.IconImage;
import com.welrira.ui.graphics.BitmapRenderer;

public final class IconRenderer {
    public static Bitmap renderIcon(IconSet set, final int iconIndex) {
        IconImage image = set.getImage(iconIndex, 0);
        final Bitmap mutableBitmap = createBitmap(image);

        // Null when the image is missing, has no positive width or height, or allocation failed
        // twice.
        if (mutableBitmap == null) {
            return null;
        }

        final BitmapRenderer renderer = new CanvasBitmapRenderer(mutableBitmap);
        set.draw(renderer, 0, 0, iconIndex, 0, 1f);

        return mutableBitmap;
    }

    private static Bitmap createBitmap(IconImage image) {
        if (image == null || image.getWidth() <= 0
                || image.getHeight() <= 0)
            return null;

        // tries runs 1 then 0, giving two allocations with a garbage collection request after each
        // failure.
        int tries = 1;
        while (tries >= 0) {
            try {
                return Bitmap.createBitmap(image.getWidth(),
                        image.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemory) {
                System.gc();
                if (tries == 0) {
                    return null;
                }
                tries--;
            }
        }

        return null;
    }

}
