/*
 * Each call is built from the current values of its providers.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.ConnectionStateListener;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new ConnectionStateListener from four providers on every get call.
 */
public final class ProvideRemoteServiceFactory implements Factory {
    private final ServiceModule module;
    private final Provider<EventLogger> logsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<RoamingListener> walletProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;

    @Override
    public final Object get() {
        // Each provider is read once per call. walletProvider holds the RoamingListener provider.
        EventLogger logger = this.logsProvider.get();
        DefaultSettingsStore store = this.settingsProvider.get();
        RoamingListener listener = this.walletProvider.get();
        Context context = this.contextProvider.get();
        // The values are passed as logger, settings store, listener and context, which is the
        // order ConnectionStateListener expects.
        return Preconditions.checkNotNull(new ConnectionStateListener(logger, store, listener, context), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The parameter order (logger, settings, listener, context) differs from the field declaration
     * order. Each provider is assigned to its field by name, not by position.
     */
    private ProvideRemoteServiceFactory(final ServiceModule module, final Provider<EventLogger> loggerProvider, final Provider<DefaultSettingsStore> settingsProvider, final Provider<RoamingListener> listenerProvider, final Provider<Context> contextProvider) {
        this.module = module;
        this.logsProvider = loggerProvider;
        this.settingsProvider = settingsProvider;
        this.walletProvider = listenerProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Callers must pass the providers in this order. All except the module are Provider types with
     * different type arguments, so the compiler rejects a swapped pair.
     */
    public static ProvideRemoteServiceFactory create(final ServiceModule serviceModule, final Provider<EventLogger> loggerProvider, final Provider<DefaultSettingsStore> settingsProvider, final Provider<RoamingListener> listenerProvider, final Provider<Context> contextProvider) {
        return new ProvideRemoteServiceFactory(serviceModule, loggerProvider, settingsProvider, listenerProvider, contextProvider);
    }
}
