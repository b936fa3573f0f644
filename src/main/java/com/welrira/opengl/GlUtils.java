package com.welrira.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

class GlUtils {

	protected static int maxTextureSize() {
		int[] value = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
		// Values such as 2048 or 4096 are common results.
		GlErrorChecker.checkGlError("glGetIntegerv");
		return value[0];
	}

	/**
	 * Creates a working texture surface to render on.
	 *
	 * @return Handle used to reference the newly created texture object.
	 */
	protected static int[] createTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GlErrorChecker.checkGlError("glGenTextures");

		// This loop runs exactly once, for the one texture generated above.
		for (int i = 0; i <= 0; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GlErrorChecker.checkGlError("glBindTexture");
			// Linear filtering applies to both minification and magnification; no mipmaps are
			// made, which matches the linear minification filter.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GlErrorChecker.checkGlError("glTexParameterf");
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GlErrorChecker.checkGlError("glTexParameterf");
			// Clamping both axes keeps edge texels from sampling the opposite side of the texture.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GlErrorChecker.checkGlError("glTexParameteri");
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GlErrorChecker.checkGlError("glTexParameteri");
		}
		return textures;
	}

	/**
	 * Rounds a width/height parameter up to a power of two if necessary.
	 *
	 * @param n Runtime value of a texture dimension.
	 * @return Nearest power of two that is not lower than input value.
	 */
	protected static int nextPowerOfTwo(double n) {
		// The input is rounded up first, so 300.2 becomes 301 and the result is 512; an exact
		// 256.0 stays 256.
		int x = (int)Math.ceil(n);
		int bit = Integer.highestOneBit(x);
		// Only a value that is not already a power of two is shifted one bit higher. Inputs of
		// zero or less do not give a power of two.
		int excessLogLog = (bit != x) ? 1 : 0;
		bit <<= excessLogLog;
		return bit;
	}

	/**
	 * Given a bitmap parameter, flips its y-coordinates and returns a new Canvas.
	 *
	 * @param texture Bitmap to use as canvas surface.
	 * @return A canvas for specified bitmap object.
	 */
	protected static Canvas flippedCanvas(Bitmap texture) {
		Canvas canvas = new Canvas(texture);
		// Flipping around the vertical centre maps bitmap row 0 to the bottom, matching the
		// bottom-up row order of GL textures.
		canvas.scale(1.0f, -1.0f, texture.getWidth() / 2.0f, texture.getHeight() / 2.0f);
		return canvas;
	}
}
