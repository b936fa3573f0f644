/*
 * Supplies a new EmptyTileListener on each get() call. No dependencies are involved, so the
 * factory holds nothing but the module reference.
 */
package com.welrira.services;

import com.welrira.tilerender.EmptyTileListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultTaskFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        // The object is created fresh per request, which means callers never share one listener
        // through this factory.
        return Preconditions.checkNotNull(new EmptyTileListener(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private DefaultTaskFactory(ServiceModule module) {
        this.module = module;
    }

    public static DefaultTaskFactory create(ServiceModule module) {
        return new DefaultTaskFactory(module);
    }
}
