/*
 * Gives Dagger a new VisibilityModel, built with no arguments, each time get() is called; create
 * is the only way to obtain the factory.
 */
package com.welrira.services;

import com.welrira.ui.model.VisibilityModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MapModelFactory implements Factory<VisibilityModel> {
    private final ServiceModule module;

    @Override
    public VisibilityModel get() {
        return Preconditions.checkNotNull(new VisibilityModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MapModelFactory(ServiceModule module) {
        this.module = module;
    }

    public static MapModelFactory create(ServiceModule module) {
        return new MapModelFactory(module);
    }
}
