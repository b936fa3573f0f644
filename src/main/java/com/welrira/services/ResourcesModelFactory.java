/*
 * Builds a new ErrorMessageModel from the injected Android Resources on each get() call.
 * ErrorMessageModel is the type consumed by MapWorkerFactory and ControllerModuleFactory.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.ui.model.ErrorMessageModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesModelFactory implements Factory {
    private final ServiceModule module;
    private final Provider<Resources> resourcesProvider;

    @Override
    public final Object get() {
        // Resources are resolved per call. Each model therefore receives whatever the provider
        // returns when it is created.
        return Preconditions.checkNotNull(new ErrorMessageModel(this.resourcesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ResourcesModelFactory(ServiceModule module, Provider<Resources> resourcesProvider) {
        this.module = module;
        this.resourcesProvider = resourcesProvider;
    }

    public static ResourcesModelFactory create(ServiceModule module, Provider<Resources> resourcesProvider) {
        return new ResourcesModelFactory(module, resourcesProvider);
    }
}
