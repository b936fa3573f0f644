/*
 * Dagger factory whose get() builds a ThreadSleeper and hands it out as the ThreadApi binding,
 * resolving no other bindings on the way.
 */
package com.welrira.services;

import com.welrira.j.platform.ThreadSleeper;
import com.welrira.j.platform.api.ThreadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides ThreadApi as a new ThreadSleeper per call. The object takes no inputs.
 */
public final class ProvideBatteryFactory implements Factory<ThreadApi> {
  private final ServiceModule module;

  @Override
  public final ThreadApi get() {
    // Each call yields a separate ThreadSleeper, so any state it holds is not shared between
    // consumers unless an outer scope caches this binding.
    return Preconditions.checkNotNull(
        new ThreadSleeper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideBatteryFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is kept only as a field and is never read.
   */
  public static ProvideBatteryFactory create(ServiceModule module) {
    return new ProvideBatteryFactory(module);
  }
}
