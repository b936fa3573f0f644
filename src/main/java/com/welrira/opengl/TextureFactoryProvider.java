/*
 * Dagger factory for TextureFactory: one shared provider instance whose get returns a new
 * TextureFactory on every call.
 */
package com.welrira.opengl;

import dagger.internal.Factory;

public final class TextureFactoryProvider implements Factory {
    private static final TextureFactoryProvider INSTANCE = new TextureFactoryProvider();

    @Override
    public final Object get() {
        return new TextureFactory();
    }

    public static TextureFactoryProvider getInstance() {
        return INSTANCE;
    }
}
