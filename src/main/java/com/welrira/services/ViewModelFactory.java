/*
 * Supplies a CompassModel to Dagger, built from an Android Context and a DefaultSettingsStore that
 * are pulled from their providers on each get() call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.model.CompassModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelFactory implements Factory<CompassModel> {
    private final ServiceModule module;
    private final Provider<Context> contextProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;

    @Override
    public CompassModel get() {
        // The Context is fetched before the settings store, matching CompassModel's parameter
        // order; both are resolved anew on each call, so sharing depends on how the providers are
        // bound.
        return Preconditions.checkNotNull(new CompassModel(this.contextProvider.get(), this.settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ViewModelFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ViewModelFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
        return new ViewModelFactory(module, contextProvider, settingsProvider);
    }
}
