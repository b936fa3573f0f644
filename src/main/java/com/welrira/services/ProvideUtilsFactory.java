/*
 * A Dagger factory that returns a new WeakMapAtlasListenerProxy on each get call and needs no
 * inputs.
 */
package com.welrira.services;

import com.welrira.utils.WeakMapAtlasListenerProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUtilsFactory implements Factory {
	private final ServiceModule module;

	@Override
	public final Object get() {
		// Each call builds a separate proxy, so the objects it returns share no state.
		return Preconditions.checkNotNull(new WeakMapAtlasListenerProxy(), "Cannot return null from a non-@Nullable @Provides method");
	}

	private ProvideUtilsFactory(ServiceModule module) {
		this.module = module;
	}
	public static ProvideUtilsFactory create(ServiceModule module) {
		return new ProvideUtilsFactory(module);
	}
}
