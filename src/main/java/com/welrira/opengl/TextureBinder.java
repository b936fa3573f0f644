/*
 * Holds texture ids and their width-to-height ratio; bind makes unit 0 active and binds the first
 * id as a 2D texture.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

class TextureBinder extends GlUtils {
    private final int[] textureIds;
    final float ratio;

    protected TextureBinder(final int[] textureIds, final int width, final int height) {
        this.textureIds = textureIds;
        // Float division keeps the fraction: 300 by 200 gives 1.5, not 1.
        this.ratio = (float) width / (float) height;
    }

    public void bind() {
        int i = 0, textureId = textureIds[i];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlErrorChecker.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlErrorChecker.checkGlError("glBindTexture");
    }
}
