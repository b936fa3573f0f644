/*
 * Supplies a new SettingsMockDetector, built from the injected Android Context, on each get()
 * call. Instances come only from the static create method, because the constructor is private.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.location.SettingsMockDetector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStoreFactory implements Factory {
    private final ServiceModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        // The Context is resolved when get() runs, not when the factory is built. A fresh detector
        // is built around that value on every request.
        return Preconditions.checkNotNull(new SettingsMockDetector(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ContextStoreFactory(ServiceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ContextStoreFactory create(ServiceModule module, Provider<Context> contextProvider) {
        return new ContextStoreFactory(module, contextProvider);
    }
}
