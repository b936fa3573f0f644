/*
 * Exposes the NavigationService instance under the CoreServices binding, so whatever scope the
 * NavigationService provider has also holds for CoreServices.
 */
package com.welrira.services;

import com.welrira.services.core.CoreServices;
import com.welrira.services.core.NavigationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that binds CoreServices to the NavigationService instance. No wrapping or copying
 * is done.
 */
public final class StateBindingFactory implements Factory {
    private final ServiceModule module;

    /**
     * Resolved on every get(); the factory keeps no instance of its own.
     */
    private final Provider<NavigationService> provider;

    @Override
    public final Object get() {
        // The cast requires that NavigationService implements CoreServices. The null check guards
        // against a provider that returns null.
        CoreServices coreServices = (CoreServices) Preconditions.checkNotNull(this.provider.get(), "Cannot return null from a non-@Nullable @Provides method");
        // This is the very object the provider returned, so state changed through CoreServices is
        // visible through NavigationService.
        return coreServices;
    }

    private StateBindingFactory(ServiceModule module, Provider<NavigationService> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static StateBindingFactory create(ServiceModule module, Provider<NavigationService> provider) {
        return new StateBindingFactory(module, provider);
    }
}
