/*
 * Binds the PackageProvider interface to the PackageInfoProvider implementation, so code that
 * injects PackageProvider never names the concrete class.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.PackageInfoProvider;
import com.welrira.services.core.providers.PackageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a fresh PackageInfoProvider per get() call from the injected Context.
 */
public final class ContextServiceFactory implements Factory<PackageProvider> {
    private final Provider<Context> context;
    private final ServiceModule module;

    private ContextServiceFactory(ServiceModule module, Provider<Context> context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final PackageProvider get() {
        // The Context provider is asked on every call, so each PackageInfoProvider holds whatever
        // Context that binding returns at that moment. The null check cannot fail on an object
        // just built with new.
        return (PackageProvider) Preconditions.checkNotNull(new PackageInfoProvider(this.context.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContextServiceFactory create(ServiceModule module, Provider<Context> context) {
        return new ContextServiceFactory(module, context);
    }
}
