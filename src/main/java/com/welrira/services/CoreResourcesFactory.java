/*
 * Builds a CityHintProvider from the Android Resources supplied by the injected provider. Every
 * get() call fetches Resources again and returns a new CityHintProvider.
 */
package com.welrira.services;

import android.content.res.Resources;

import com.welrira.services.core.CityHintProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreResourcesFactory implements Factory {
    private final ServiceModule module;

    private final Provider<Resources> resourcesProvider;

    @Override
    public final Object get() {
        Resources resources = this.resourcesProvider.get();
        // The checked value is a freshly constructed object, so it is never null and the
        // NullPointerException path of checkNotNull is not reached here.
        CityHintProvider hintProvider = Preconditions.checkNotNull(new CityHintProvider(resources), "Cannot return null from a non-@Nullable @Provides method");
        return hintProvider;
    }

    private CoreResourcesFactory(ServiceModule module, Provider<Resources> resourcesProvider) {
        this.module = module;
        this.resourcesProvider = resourcesProvider;
    }

    public static CoreResourcesFactory create(ServiceModule module, Provider<Resources> resourcesProvider) {
        return new CoreResourcesFactory(module, resourcesProvider);
    }
}
