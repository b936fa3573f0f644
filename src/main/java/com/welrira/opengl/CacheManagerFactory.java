/*
 * Holds one process-wide factory chosen at class initialisation: the native subclass when its
 * library loads, otherwise this plain implementation. createFactory returns a GlFactory whose
 * products all share one RenderCache built for the given directory and zoom measure.
 */
package com.welrira.opengl;

import com.welrira.ui.measure.Measurable;

import java.io.File;

class CacheManagerFactory {

	private static final CacheManagerFactory instance = createInstance();

	private static CacheManagerFactory createInstance() {
		// Null here means the native library could not be linked, which selects the plain
		// implementation below.
		final CacheManagerFactory factory = NativeCacheManagerFactory.getInstance();
		if (factory != null) {
			return factory;
		}
		return new CacheManagerFactory();
	}

	static CacheManagerFactory getInstance() {
		return instance;
	}

	protected CacheManagerFactory() {
	}

	protected GlFactory createFactory(final File cacheDir, final Measurable zoomMeasurable) {
        // Created once per createFactory call and captured by every object the returned factory
        // makes.
        final RenderCache renderCache = new RenderCache(cacheDir, zoomMeasurable);
        return new GlFactory() {

			@Override
			public final ResourceTextureLoader createTexture() {
				return new ResourceTextureLoader();
			}

			@Override
			public final BitmapTexture createRenderer() {
				return new BitmapTexture(renderCache);
			}
 
			@Override
			public final TextureFileLoader createBuffer(final GlyphAtlas atlas) {
				return new TextureFileLoader(atlas, renderCache);
			}

			@Override
			public final AtlasTextureBuilder createProgram(PageSource texturePageSource, AtlasDescriptor description) {
				return new AtlasTextureBuilder(texturePageSource, description);
			}

			@Override
			public final RenderCache getTextureStore() {
				return renderCache;
			}
        	
        };
	}

}
