/*
 * A Dagger factory that returns a new WaypointIconProvider on each get call and needs no inputs.
 */
package com.welrira.services;

import com.welrira.ui.controller.WaypointIconProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUiControllerFactory implements Factory {
	private final ServiceModule module;

	@Override
	public final Object get() {
		// Each call builds a separate provider instance.
		return Preconditions.checkNotNull(new WaypointIconProvider(), "Cannot return null from a non-@Nullable @Provides method");
	}

	private ProvideUiControllerFactory(ServiceModule module) {
		this.module = module;
	}
	public static ProvideUiControllerFactory create(ServiceModule module) {
		return new ProvideUiControllerFactory(module);
	}
}
