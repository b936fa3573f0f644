/*
 * Creates a LightManager from a Context and a DefaultSettingsStore and returns it typed as
 * BaseLightManager. Both providers are consulted on every get() call, so each call yields a new
 * manager.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.light.BaseLightManager;
import com.welrira.light.LightManager;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightServiceFactory implements Factory {
    private final ServiceModule module;

    private final Provider<Context> contextProvider;
    /**
     * Supplies the settings store handed to LightManager as its second constructor argument.
     */
    private final Provider<DefaultSettingsStore> settingsProvider;

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        DefaultSettingsStore settings = this.settingsProvider.get();
        // The object is exposed through the BaseLightManager type, so callers see only that type's
        // members. Because it comes straight from new, it is never null and the check only passes
        // it through.
        BaseLightManager lightManager = (BaseLightManager) Preconditions.checkNotNull(new LightManager(context, settings), "Cannot return null from a non-@Nullable @Provides method");
        return lightManager;
    }

    private LightServiceFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static LightServiceFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
        return new LightServiceFactory(module, contextProvider, settingsProvider);
    }
}
