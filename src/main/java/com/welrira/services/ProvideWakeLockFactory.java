/*
 * Binds the ClockApi contract to the JavaSystemClock platform class, with no providers to resolve.
 */
package com.welrira.services;

import com.welrira.j.platform.JavaSystemClock;
import com.welrira.j.platform.api.ClockApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides ClockApi as a new JavaSystemClock on every call. The instance takes no inputs.
 */
public final class ProvideWakeLockFactory implements Factory<ClockApi> {
  private final ServiceModule module;

  @Override
  public final ClockApi get() {
    // Each call returns a distinct object, so callers that compare clocks by identity never see
    // two equal ones.
    return Preconditions.checkNotNull(
        new JavaSystemClock(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideWakeLockFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is stored only as a field.
   */
  public static ProvideWakeLockFactory create(ServiceModule module) {
    return new ProvideWakeLockFactory(module);
  }
}
