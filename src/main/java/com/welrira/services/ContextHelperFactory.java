/*
 * Supplies a new ConnectivityMonitor, built from the injected Android Context, on each get() call.
 * The constructor is private, so create is the only way to build the factory.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.utils.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextHelperFactory implements Factory {
    private final ServiceModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        // The Context is taken from its provider on every call rather than kept in a field. Each
        // monitor therefore gets whatever the provider returns at that moment.
        return Preconditions.checkNotNull(new ConnectivityMonitor(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ContextHelperFactory(ServiceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ContextHelperFactory create(ServiceModule module, Provider<Context> contextProvider) {
        return new ContextHelperFactory(module, contextProvider);
    }
}
