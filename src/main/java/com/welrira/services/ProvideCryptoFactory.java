/*
 * Dagger factory that constructs a TrackerImpl from a RegistrationStore and a Context and returns
 * it as CryptoFactory. create() stores the providers; get() resolves both and builds a new
 * TrackerImpl every time.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.prefs.CryptoFactory;
import com.welrira.prefs.TrackerImpl;
import com.welrira.services.core.RegistrationStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides CryptoFactory backed by a TrackerImpl; the factory's name does not follow the type it
 * provides.
 */
public final class ProvideCryptoFactory implements Factory<CryptoFactory> {
    private final ServiceModule module;
    private final Provider<RegistrationStore> coreProvider;
    private final Provider<Context> contextProvider;

    /**
     * The cast restates the declared type; checkNotNull returns its argument unchanged when it is
     * not null.
     */
    @Override
    public CryptoFactory get() {
        // The arguments go in TrackerImpl's order, registration store first and then context.
        return (CryptoFactory)Preconditions.checkNotNull(new TrackerImpl(this.coreProvider.get(), this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideCryptoFactory(ServiceModule module, Provider<RegistrationStore> coreProvider, Provider<Context> contextProvider) {
        this.module = module;
        this.coreProvider = coreProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Nothing is validated; a null provider fails only when get() calls it.
     */
    public static ProvideCryptoFactory create(ServiceModule module, Provider<RegistrationStore> coreProvider, Provider<Context> contextProvider) {
        return new ProvideCryptoFactory(module, coreProvider, contextProvider);
    }
}
