/*
 * Dagger factory that hands out ElapsedRealtimeClock as the Clock binding; create() takes only the
 * module and get() resolves nothing else.
 */
package com.welrira.services;

import com.welrira.Clock;
import com.welrira.ElapsedRealtimeClock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Binds Clock to a new ElapsedRealtimeClock on every call. The instance takes no inputs.
 */
public final class ProvideClockFactory implements Factory<Clock> {
  private final ServiceModule module;

  @Override
  public final Clock get() {
    // Instances are not cached here, so two consumers get distinct clock objects unless the
    // binding is scoped outside this factory.
    return Preconditions.checkNotNull(
        new ElapsedRealtimeClock(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  private ProvideClockFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is kept and never read.
   */
  public static ProvideClockFactory create(ServiceModule module) {
    return new ProvideClockFactory(module);
  }
}
