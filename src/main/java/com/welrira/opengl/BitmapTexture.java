/*
 * Draws into a one-line ARGB bitmap, writes it as a PNG to a path from the RenderCache, and copies
 * it into the currently bound GL texture at a vertical offset. The call order is allocate, then
 * upload to size the whole texture, then one uploadRegion per line, then release; the background
 * region follows with a second allocate, writeCachedBitmap and release. allocate throws while a
 * buffer is still held. Each write clears the bitmap so the next strip starts transparent.
 */
package com.welrira.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("javadoc")
class BitmapTexture extends GlUtils {

	/**
	 * Bitmap and canvas for one strip, with the GL format and type that GLUtils derives from the
	 * bitmap so the texture uploads match it.
	 */
	static final class BitmapBuffer {

		final Bitmap bitmap;
		final Canvas canvas;
		final int internalFormat;
		final int type;

		BitmapBuffer(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = flippedCanvas(bitmap);
			internalFormat = GLUtils.getInternalFormat(bitmap);
			type = GLUtils.getType(bitmap);
			// A new bitmap is cleared at once so the first strip starts fully transparent.
			clear();
		}

		final void clear() {
			// CLEAR mode replaces every pixel with transparent instead of blending over old
			// glyphs.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

	}

	private final RenderCache provider;

	BitmapBuffer buffer;
	private boolean initialized;

	BitmapTexture(RenderCache provider) {
		this.provider = provider;
	}

	/**
	 * Throws IllegalStateException if the previous buffer was not released, so the caller must
	 * call release before allocating the next strip size.
	 */
	final void allocate(int width, int height, boolean initialized) {
		if (buffer != null)
			throw new IllegalStateException();
		buffer = new BitmapBuffer(width, height);
		this.initialized = initialized;
	}

	/**
	 * Uses the strip's format and type but the full texture height, so all strips and the
	 * background fit in one texture.
	 */
	final void upload(int width, int height) {
		allocateTexture(width, height, initialized);
	}

	protected void allocateTexture(int width, int height, boolean initialized) {
		BitmapBuffer buffer = this.buffer;
		// Passing null pixel data only reserves storage; the strips fill it later through
		// texSubImage2D.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, buffer.internalFormat, width, height, 0, buffer.internalFormat, buffer.type, null);
		GlErrorChecker.checkGlError("glTexImage2D");
	}

	/**
	 * The result reports only the file write; the GL copy happens even when the file write fails.
	 */
	final boolean uploadRegion(int line, int offset) {
		boolean success = writeBitmap(buffer.bitmap, line, offset, initialized);
		buffer.clear();
		return success;
	}

	final void release() {
		buffer.bitmap.recycle();
		buffer = null;
	}

	/**
	 * The initialized flag is passed on for subclasses; the base version just writes the line
	 * file.
	 */
	protected boolean writeBitmap(Bitmap bitmap, int line, int offset, boolean initialized) {
		return compressToFile(bitmap, provider.linePath(line), offset);
	}

	final boolean writeCachedBitmap(int offset) {
		boolean status = writeBitmapTo(buffer.bitmap, provider.backgroundPath(), offset);
		buffer.clear();
		return status;
	}

	protected boolean writeBitmapTo(Bitmap bitmap, String filePath, int offset) {
		boolean status = compressToFile(bitmap, filePath, offset);
		return status;
	}

	/**
	 * An IOException while opening or closing the file gives false, and the strip is still copied
	 * into the texture.
	 */
	private boolean compressToFile(Bitmap bitmap, String filePath, int offset) {
		boolean status;
		try {
			OutputStream out = new FileOutputStream(filePath);
			status = bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.close();
		} catch (IOException e) {
			status = false;
		}
		BitmapBuffer buffer = this.buffer;
		// Always copies the held strip to x 0 at the given offset, so the GL upload ignores the
		// bitmap argument.
		GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, offset, buffer.bitmap, buffer.internalFormat, buffer.type);
		GlErrorChecker.checkGlError("texSubImage2D");
		return status;
	}

}
