/*
 * Constructs a LegacyMigrator from an Android Context and a SettingsManager, each pulled from its
 * own provider on every get() call. Each call therefore yields a separate migrator instance.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.legacy.LegacyMigrator;
import com.welrira.services.core.SettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LegacyBridgeFactory implements Factory {
    private final ServiceModule module;

    private final Provider<Context> contextProvider;
    private final Provider<SettingsManager> settingsManagerProvider;

    @Override
    public final Object get() {
        // Context is fetched before SettingsManager, so if the first provider throws, the second
        // is never asked.
        Context context = this.contextProvider.get();
        SettingsManager settingsManager = this.settingsManagerProvider.get();
        LegacyMigrator migrator = Preconditions.checkNotNull(new LegacyMigrator(context, settingsManager), "Cannot return null from a non-@Nullable @Provides method");
        return migrator;
    }

    private LegacyBridgeFactory(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    /**
     * Public entry point for building the factory. It stores the three arguments as given without
     * checking them for null.
     */
    public static LegacyBridgeFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider) {
        return new LegacyBridgeFactory(module, contextProvider, settingsManagerProvider);
    }
}
