/*
 * Re-exposes the LocationService from its provider under the LocationSource type and adds no
 * object of its own. Each get() simply forwards to the provider and returns what it gives.
 */
package com.welrira.services;

import com.welrira.services.location.LocationService;
import com.welrira.services.location.LocationSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProviderPassthroughFactory implements Factory {
  private final ServiceModule module;

  private final Provider<LocationService> provider;

  @Override
  public final Object get() {
    // A null from the provider fails here with NullPointerException carrying the message shown.
    return (LocationSource) Preconditions.checkNotNull(provider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProviderPassthroughFactory(ServiceModule module, Provider<LocationService> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ProviderPassthroughFactory create(ServiceModule module, Provider<LocationService> provider) {
    return new ProviderPassthroughFactory(module, provider);
  }
}
