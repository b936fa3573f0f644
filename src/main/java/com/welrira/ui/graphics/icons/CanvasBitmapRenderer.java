/*
 * Draws bitmaps onto one target bitmap through a Canvas, reusing a single Paint and Matrix for
 * every call instead of allocating per draw.
 */
package com.welrira.ui.graphics.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.welrira.ui.graphics.BitmapRenderer;

final class CanvasBitmapRenderer implements BitmapRenderer {
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    private final Canvas canvas;

    CanvasBitmapRenderer(Bitmap target) {
        this.canvas = new Canvas(target);
    }

    @Override
    public final void draw(final Bitmap bitmap, final float x, final float y, final float scale) {
        // At scale 1, filtering is turned off and the pixels are copied unscaled at x, y.
        if (scale == 1f) {
            paint.setFilterBitmap(false);
            canvas.drawBitmap(bitmap, x, y, paint);
        } else {
            matrix.reset();
            // preTranslate followed by preScale scales the bitmap about its own origin before
            // placing it. At scale 0.5, source pixel (100, 40) lands at (x + 50, y + 20).
            matrix.preTranslate(x, y);
            matrix.preScale(scale, scale);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
