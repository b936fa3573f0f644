/*
 * A Dagger factory that returns a new CrashReporterHolder on each get call and needs no inputs.
 */
package com.welrira.services;

import com.welrira.ui.controller.CrashReporterHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCrashReporterFactory implements Factory {
	private final ServiceModule module;

	@Override
	public final Object get() {
		// Each call builds a separate holder, so callers that should share one holder rely on
		// scoping set up elsewhere.
		return Preconditions.checkNotNull(new CrashReporterHolder(), "Cannot return null from a non-@Nullable @Provides method");
	}

	private ProvideCrashReporterFactory(ServiceModule module) {
		this.module = module;
	}
	public static ProvideCrashReporterFactory create(ServiceModule module) {
		return new ProvideCrashReporterFactory(module);
	}
}
