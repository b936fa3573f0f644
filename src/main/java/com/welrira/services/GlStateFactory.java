/*
 * Builds a distinct CameraTileFrustum on every get() call, with no inputs. Other factories here,
 * such as RenderSceneFactory and SensorTrackerFactory, take a CameraTileFrustum through their own
 * providers.
 */
package com.welrira.services;

import com.welrira.opengl.CameraTileFrustum;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlStateFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        // The null check always passes, because the value is a newly constructed object.
        return Preconditions.checkNotNull(new CameraTileFrustum(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GlStateFactory(ServiceModule module) {
        this.module = module;
    }

    public static GlStateFactory create(ServiceModule module) {
        return new GlStateFactory(module);
    }
}
