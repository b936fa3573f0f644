/*
 * Produces a new LayeredMapData on every get() call with its no-argument constructor. It consults
 * no providers, so create takes only the module.
 */
package com.welrira.services;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ElementFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        LayeredMapData mapData = new LayeredMapData();
        return Preconditions.checkNotNull(mapData, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ElementFactory(ServiceModule module) {
        this.module = module;
    }

    public static ElementFactory create(ServiceModule module) {
        return new ElementFactory(module);
    }
}
