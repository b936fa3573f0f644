/*
 * Supplies a new ActivityMovementDetector on each get() call. It has no dependencies, so create
 * takes only the module.
 */
package com.welrira.services;

import com.welrira.services.useractivity.movementdetection.ActivityMovementDetector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MovementDetectorFactory implements Factory {
    private final ServiceModule module;

    @Override
    public final Object get() {
        // Because a new detector is built per request, no detector state is shared between callers
        // through this factory.
        return Preconditions.checkNotNull(new ActivityMovementDetector(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MovementDetectorFactory(ServiceModule module) {
        this.module = module;
    }

    public static MovementDetectorFactory create(ServiceModule module) {
        return new MovementDetectorFactory(module);
    }
}
