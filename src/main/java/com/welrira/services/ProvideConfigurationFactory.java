/*
 * A Dagger factory that builds a new IconSizeProvider from the supplied Context on each get call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.configuration.IconSizeProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideConfigurationFactory implements Factory {
	private final ServiceModule module;
	private final Provider<Context> contextProvider;

	@Override
	public final Object get() {
		// checkNotNull throws a NullPointerException with this message if the built value is null.
		return Preconditions.checkNotNull(new IconSizeProvider(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	private ProvideConfigurationFactory(ServiceModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	public static ProvideConfigurationFactory create(ServiceModule module, Provider<Context> contextProvider) {
		return new ProvideConfigurationFactory(module, contextProvider);
	}
}
