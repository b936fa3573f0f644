/*
 * Provides a new PercentModel on each get() call, built with its no-argument constructor and
 * needing nothing beyond the stored module.
 */
package com.welrira.services;

import com.welrira.ui.model.PercentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultModelFactory implements Factory<PercentModel> {
    private final ServiceModule module;

    private DefaultModelFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public final PercentModel get() {
        // No provider is involved, so nothing here can fail except the PercentModel constructor
        // itself.
        return Preconditions.checkNotNull(new PercentModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DefaultModelFactory create(ServiceModule module) {
        return new DefaultModelFactory(module);
    }
}
