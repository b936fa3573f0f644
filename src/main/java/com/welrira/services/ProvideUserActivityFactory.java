/*
 * A Dagger factory that builds a new ActivityHistory from a Context and a CryptoFactory on each
 * get call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.prefs.CryptoFactory;
import com.welrira.services.useractivity.ActivityHistory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideUserActivityFactory implements Factory {
    private final ServiceModule module;
    private final Provider<Context> contextProvider;
    private final Provider<CryptoFactory> settingsProvider;

    @Override
    public final Object get() {
        // The Context is fetched before the CryptoFactory, matching the argument order of
        // ActivityHistory.
        Context context = contextProvider.get();
        CryptoFactory settings = settingsProvider.get();
        // settingsProvider holds the CryptoFactory provider. The built history is checked for null
        // before it is returned.
        return Preconditions.checkNotNull(new ActivityHistory(context, settings), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideUserActivityFactory(ServiceModule module, Provider<Context> contextProvider, Provider<CryptoFactory> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ProvideUserActivityFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<CryptoFactory> settingsProvider) {
        return new ProvideUserActivityFactory(module, contextProvider, settingsProvider);
    }
}
