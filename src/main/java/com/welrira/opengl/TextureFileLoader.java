/*
 * Restores a cached glyph atlas by allocating a texture of the saved size and filling it from PNG
 * files: one per line strip, then an optional background image. Any file that is missing or
 * differs in size or format makes createTextures delete the texture and return null, and the
 * caller then rebuilds the atlas.
 */
package com.welrira.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

class TextureFileLoader extends GlUtils {

	private static final String TAG = TextureFileLoader.class.getSimpleName();
	private final int format = GLES20.GL_RGBA;
	private final int pixelType = GLES20.GL_UNSIGNED_BYTE;
	private final GlyphAtlas layout;
	private final RenderCache provider;

	TextureFileLoader(GlyphAtlas layout, RenderCache provider) {
		this.layout = layout;
		this.provider = provider;
	}

	final int[] createTextures() {
		int textureArrayId[] = null;
		int textureHeight = layout.textureHeight;
		// An atlas taller than the GL limit returns null without creating a texture.
		if (textureHeight <= maxTextureSize()) {
			int[] textures = createTexture();
			// With no background there is nothing more to load, so success depends only on the
			// line strips.
			boolean success = false, cached = layout.background == null;
			if (uploadPages(layout.lineCount, layout.getRoundedHeight(), layout.textureWidth, textureHeight, cached)) {
				if (cached || uploadFileRegion(provider.backgroundPath(), layout.background.offsetX, layout.background.offsetY, layout.background.width, layout.background.height))
					success = true;
			}
			if (success) {
				textureArrayId = textures;
			}
			else {
				GLES20.glDeleteTextures(1, textures, 0);
				GlErrorChecker.checkGlError("glDeleteTextures");
			}
		}
		return textureArrayId;
	}

	/**
	 * Uploads only when the decoded image matches the expected width, height, RGBA format and
	 * unsigned-byte type; a partial match returns false and leaves the texture unchanged.
	 */
	protected boolean uploadFileRegion(String filePath, int offsetX, int offsetY, int textureWidth, int textureHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		boolean isUploaded = false;
		if (bitmap != null) {
			if (bitmap.getWidth() == textureWidth) {
				if (bitmap.getHeight() == textureHeight) {
					if (GLUtils.getInternalFormat(bitmap) == format) {
						if (GLUtils.getType(bitmap) == pixelType) {
							isUploaded = true;
						}
					}
				}
			}
		}
		if (isUploaded) {
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, offsetX, offsetY, bitmap, format, pixelType);
			GlErrorChecker.checkGlError("texSubImage2D");
		}
		// The decoded bitmap is recycled whether or not it was uploaded.
		if(bitmap != null) {
			bitmap.recycle();	
		}  
		return isUploaded;
	}

	protected boolean uploadPages(int lineCount, int lineHeight, int textureWidth, int textureHeight, boolean cached) {
		boolean success = false;
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, textureWidth, textureHeight, 0, format, pixelType, null);
		GlErrorChecker.checkGlError("glTexImage2D");
		for (int i = 0; i < lineCount; ++i) {
			String path = provider.linePath(i);
			// Places strip i at textureHeight - (i + 1) * lineHeight, filling from the top down
			// the same way the atlas was written; with height 64 and 30 px lines, strips land at
			// 34 and 4.
			textureHeight -= lineHeight;
			// Stops at the first strip that fails, so later strips are not read.
			if (!uploadFileRegion(path, 0, textureHeight, textureWidth, lineHeight))
				return success;
		}
		success = true;
		return success;
	}

}
