/*
 * Provides a new RenderContext on each get() call, built with its no-argument constructor and
 * needing no other dependency.
 */
package com.welrira.services;

import com.welrira.opengl.RenderContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlRendererFactory implements Factory<RenderContext> {
    private final ServiceModule module;

    private GlRendererFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public final RenderContext get() {
        // No cast is needed because the factory's type argument is the concrete RenderContext
        // class itself.
        return Preconditions.checkNotNull(new RenderContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static GlRendererFactory create(ServiceModule module) {
        return new GlRendererFactory(module);
    }
}
