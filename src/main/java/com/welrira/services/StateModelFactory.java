/*
 * Provides a new MapModel on each get() call, built with its no-argument constructor.
 */
package com.welrira.services;

import com.welrira.ui.model.MapModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StateModelFactory implements Factory<MapModel> {
    private final ServiceModule module;

    private StateModelFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public final MapModel get() {
        // The factory itself keeps no instance, so any sharing of one MapModel between injection
        // points has to come from scoping around it.
        return Preconditions.checkNotNull(new MapModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StateModelFactory create(ServiceModule module) {
        return new StateModelFactory(module);
    }
}
