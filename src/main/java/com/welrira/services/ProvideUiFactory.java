/*
 * A Dagger factory that builds a new DisplayDensity from a Context and a DefaultSettingsStore on
 * each get call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.glmap.DisplayDensity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideUiFactory implements Factory {
	private final ServiceModule module;
	private final Provider<Context> contextProvider;
	private final Provider<DefaultSettingsStore> settingsProvider;

	@Override
	public final Object get() {
		// Both providers are read on each call, Context first, and the values are passed in that
		// order to the DisplayDensity constructor.
		return Preconditions.checkNotNull(new DisplayDensity(contextProvider.get(), settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	private ProvideUiFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.settingsProvider = settingsProvider;
	}
	public static ProvideUiFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider) {
		return new ProvideUiFactory(module, contextProvider, settingsProvider);
	}
}
