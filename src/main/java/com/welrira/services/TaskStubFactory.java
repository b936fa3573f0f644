/*
 * Provides the Stoppable binding as a new NoOpStoppable on each get() call, created with no
 * dependencies.
 */
package com.welrira.services;

import com.welrira.tilerender.NoOpStoppable;
import com.welrira.j.contracts.Stoppable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TaskStubFactory implements Factory<Stoppable> {
    private final ServiceModule module;

    private TaskStubFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public final Stoppable get() {
        // The cast only widens NoOpStoppable to Stoppable, and checkNotNull cannot fail on an
        // object just created with new.
        return (Stoppable) Preconditions.checkNotNull(new NoOpStoppable(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TaskStubFactory create(ServiceModule module) {
        return new TaskStubFactory(module);
    }
}
