/*
 * Re-exposes the CoreServices instance from its provider under the CoreDataAccess type without
 * constructing anything. get() null-checks the provided object and then casts it.
 */
package com.welrira.services;

import com.welrira.services.core.CoreDataAccess;
import com.welrira.services.core.CoreServices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that binds CoreDataAccess to the CoreServices instance. Combined with
 * StateBindingFactory, this resolves to the NavigationService.
 */
public final class CoreAdapterFactory implements Factory {
    private final ServiceModule module;

    private final Provider<CoreServices> provider;

    @Override
    public final Object get() {
        // A null from the provider throws NullPointerException with this message before the cast
        // runs. A non-null object that is not a CoreDataAccess fails the cast with
        // ClassCastException.
        CoreDataAccess dataAccess = (CoreDataAccess) Preconditions.checkNotNull(this.provider.get(), "Cannot return null from a non-@Nullable @Provides method");
        return dataAccess;
    }

    private CoreAdapterFactory(ServiceModule module, Provider<CoreServices> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static CoreAdapterFactory create(ServiceModule module, Provider<CoreServices> provider) {
        return new CoreAdapterFactory(module, provider);
    }
}
