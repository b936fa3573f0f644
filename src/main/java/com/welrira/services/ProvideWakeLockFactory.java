package com.welrira.services;

import com.welrira.j.platform.SystemClock2;
import com.welrira.j.platform.api.ClockApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides ClockApi as a new SystemClock2 on every call. The instance takes no inputs.
 */
public final class ProvideWakeLockFactory implements Factory<ClockApi> {
  private final ServiceModule module;

  @Override
  public final ClockApi get() {
    return Preconditions.checkNotNull(
        new SystemClock2(),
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
