/*
 * Decodes a resource image and hands it to uploadBitmap, which writes it to level 0 of the bound
 * 2D texture.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** Loads resource bitmaps into the currently bound GL texture. */
class ResourceTextureLoader extends GlUtils {
    protected boolean loadBitmap(String cacheableKey, Resources resources, int resourceId, int width, int height, boolean loadAlpha) {
        boolean result = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps an alpha channel and eight bits per component.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Disabling density scaling keeps the texture at the resource's pixel size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        // decodeResource gives null when the resource can't be decoded; then nothing is uploaded
        // and false is returned.
        if (bitmap != null) {
            uploadBitmap(bitmap, loadAlpha, cacheableKey);
            // The bitmap is recycled right after upload, so uploadBitmap must not keep it.
            bitmap.recycle();
            result = true;
        }
        return result;
    }

    protected void uploadBitmap(Bitmap bitmap, boolean loadAlpha, String debugCacheableKey) {
        // Loads into whatever texture is currently bound.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GlErrorChecker.checkGlError("GLUtils.texImage2D");
    }
}
