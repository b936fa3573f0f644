/*
 * Drawing target that places a bitmap at x, y with one uniform scale.
 */
package com.welrira.ui.graphics;

import android.graphics.Bitmap;

public interface BitmapRenderer {
    public void draw(Bitmap bitmap, float x, float y, float scale);
}
