/*
 * Supplies a new EmptyTileListProvider on each get() call. It needs no other dependencies, so
 * create takes only the module.
 */
package com.welrira.services;

import com.welrira.tilerender.EmptyTileListProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultProviderFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        // The null check cannot trip here, because the value comes directly from a constructor
        // call.
        return Preconditions.checkNotNull(new EmptyTileListProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private DefaultProviderFactory(ServiceModule module) {
        this.module = module;
    }

    public static DefaultProviderFactory create(ServiceModule module) {
        return new DefaultProviderFactory(module);
    }
}
