/*
 * Cache factory that routes texture, glyph and image-atlas loading through functions of the
 * native-extensions library. The library is loaded once at class initialisation, and getInstance
 * yields null if that fails, so the parent falls back to its plain implementation. Every product
 * of createFactory resolves file names through one shared RenderCache whose filePrefix() is
 * native_. Several overrides try the native call first and run the superclass code when it returns
 * false.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welrira.ui.measure.Measurable;

import java.io.File;

class NativeCacheManagerFactory extends CacheManagerFactory {

	private static final String TAG = NativeCacheManagerFactory.class.getSimpleName();

	private static final CacheManagerFactory instance = createInstance();

	private static CacheManagerFactory createInstance() {
		try {
			// Only UnsatisfiedLinkError is caught; it becomes a null instance instead of failing
			// class initialisation.
			System.loadLibrary("native-extensions");
		} catch (final UnsatisfiedLinkError e) {
			return null;
		}
		return new NativeCacheManagerFactory();
	}

	static CacheManagerFactory getInstance() {
		return instance;
	}

	private NativeCacheManagerFactory() {
	}

	@Override
	protected final GlFactory createFactory(final File cacheDir, final Measurable zoomMeasurable) {
		final RenderCache renderCache = new RenderCache(cacheDir, zoomMeasurable) {
			@Override
			protected final String filePrefix() {
				return "native_";
			}
		};
		return new GlFactory() {

			@Override
			public final ResourceTextureLoader createTexture() {
				return new ResourceTextureLoader() {
					@Override
					protected final boolean loadBitmap(final String textureFile, final Resources resources, final int resourceId, final int size, final int sourceSize, final boolean needAlpha) {
						// The native loader gets the cache-resolved path, but the superclass
						// receives the original, unresolved textureFile name.
						final String processedTextureFile = renderCache.resolvePath(textureFile);
						if (NativeCacheManagerFactory.loadTexture(processedTextureFile, size, sourceSize, needAlpha)) {
							return true;
						} else {
							return super.loadBitmap(textureFile, resources, resourceId, size, sourceSize, needAlpha);
						}
					}

					@Override
					protected final void uploadBitmap(final Bitmap bitmap, final boolean needAlpha, final String textureFile) {
						final String processedTextureFile = renderCache.resolvePath(textureFile);
						// The Java upload runs only when the native write to the cache file
						// returns false.
						if (!NativeCacheManagerFactory.flushTexture(bitmap, needAlpha, processedTextureFile)) {
							super.uploadBitmap(bitmap, needAlpha, textureFile);
						}
					}
				};
			}

			@Override
			public final BitmapTexture createRenderer() {
				return new BitmapTexture(renderCache) {
					@Override
					protected final void allocateTexture(final int size, final int textureSize, final boolean needAlpha) {
						// Storage only: null data allocates a size by textureSize level-0 image
						// without pixels. The format is luminance-alpha when needAlpha is set and
						// RGBA otherwise.
						final int format = needAlpha ? GLES20.GL_LUMINANCE_ALPHA : GLES20.GL_RGBA;
						GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, size, textureSize, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
						GlErrorChecker.checkGlError("glTexImage2D");
					}

					@Override
					protected final boolean writeBitmap(final Bitmap bitmap, final int position, final int size, final boolean change) {
						// No Java fallback here; the native result goes back to the caller.
						// Arguments match by position, so position, size and change fill the
						// parameters declared fileSize, needAlpha and cache.
						return flushFontTextureLine(bitmap, position, size, change, renderCache.lineFile());
					}

					@Override
					protected final boolean writeBitmapTo(final Bitmap bitmap, final String textureFile, final int lines) {
						// Writes from offset 0 over lines, passed by position into the parameters
						// named fileSize and itemSize.
						return flushFontTextureRegion(bitmap, 0, lines, textureFile);
					}

				};
			}

			@Override
			public final TextureFileLoader createBuffer(final GlyphAtlas atlas) {
				return new TextureFileLoader(atlas, renderCache) {
					@Override
					protected final boolean uploadPages(final int fileSize, final int needAlpha, final int size, final int textureSize, final boolean alpha) {
						// Reads glyph pages from the same line file that writeBitmap writes to.
						return loadFontTexture(renderCache.lineFile(), fileSize, needAlpha, size, textureSize, alpha);
					}

					@Override
					protected final boolean uploadFileRegion(final String name, final int cutHeight, final int fileSize, final int cutWidth, final int needAlpha) {
						return NativeCacheManagerFactory.loadFontTextureRegion(name, cutHeight, fileSize, cutWidth, needAlpha);
					}

				};
			}

			@Override
			public final AtlasTextureBuilder createProgram(final PageSource texturePageSource, final AtlasDescriptor description) {
				return new AtlasTextureBuilder(texturePageSource, description) {

					// All image-atlas tiles share one cache file resolved from the name tile.
					private String tileFileName() {
						return renderCache.resolvePath("tile");
					}

					@Override
					protected final void renderPages(final AtlasDescriptor description) {
						// When the native loader cannot build the atlas from the tile file, the
						// superclass renders the pages instead.
						if (!loadImagesTexture(tileFileName(), description.lineCount, description.tileCount, description.tileWidth, description.tileHeight, description.textureWidth, description.textureHeight)) {
							super.renderPages(description);
						}
					}

					@Override
					protected final void uploadSubImage(final Bitmap tile, final int lineIndex, final int cutWidth, final int cutHeight, final int tileIndex) {
						// The boolean result of the native write is discarded.
						flushImagesTextureTile(tile, lineIndex, cutWidth, cutHeight, tileIndex, tileFileName());
					}

				};
			}

			@Override
			public final RenderCache getTextureStore() {
				return renderCache;
			}

		};
	}

	/**
	 * The overrides above treat a false return as failure.
	 */
	protected static native boolean loadTexture(String textureFile, int size, int textureSize, boolean needAlpha);

	protected static native boolean flushTexture(Bitmap bitmap, boolean needAlpha, String textureFile);

	protected static native boolean loadFontTexture(String textureFile, int fileSize, int needAlpha, int size, int textureSize, boolean alpha);

	protected static native boolean loadFontTextureRegion(String textureFile, int cutHeight, int fileSize, int cutWidth, int needAlpha);

	protected static native boolean flushFontTextureLine(Bitmap bitmap, int fileSize, int needAlpha, boolean cache, String tileFileName);

	protected static native boolean flushFontTextureRegion(Bitmap bitmap, int fileSize, int itemSize, String tileFileName);

	protected static native boolean loadImagesTexture(String name, int lineCount, int tileCount, int tileWidth, int tileHeight, int textureWidth, int textureHeight);

	protected static native boolean flushImagesTextureTile(Bitmap tile, int lineIndex, int cutWidth, int cutHeight, int tileIndex, String tileFileName);

}
