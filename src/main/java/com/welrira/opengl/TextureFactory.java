/*
 * Injectable, stateless holder of a static helper that builds a Texture from an Android resource.
 * The helper always passes true for the Texture constructor's boolean flag.
 */
package com.welrira.opengl;

import android.content.res.Resources;

import javax.inject.Inject;

public final class TextureFactory {
    @Inject
    public TextureFactory() {

    }

    public static Texture createTexture(GlFactory glFactory, String cacheableKey, Resources resources, int resourceId, Texture.Wrap wrapS, Texture.Wrap wrapT) {
        return new Texture(glFactory, cacheableKey, resources, resourceId, true, wrapS, wrapT);
    }
}
