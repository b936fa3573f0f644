/*
 * Binds DistanceIndex to FloatTimeConverter, with no provider to resolve at call time.
 */
package com.welrira.services;

import com.welrira.tilerender.FloatTimeConverter;
import com.welrira.j.contracts.DistanceIndex;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides DistanceIndex as a new FloatTimeConverter on each call. The object takes no constructor
 * inputs.
 */
public final class ProvideVibrationFactory implements Factory<DistanceIndex> {
  private final ServiceModule module;

  @Override
  public final DistanceIndex get() {
    // The null check cannot trip, since a constructor call never yields null; it keeps get() under
    // the same non-null contract as the other providers.
    return Preconditions.checkNotNull(
        new FloatTimeConverter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private, so create is the only way to build the factory.
   */
  private ProvideVibrationFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is retained as a field only.
   */
  public static ProvideVibrationFactory create(ServiceModule module) {
    return new ProvideVibrationFactory(module);
  }
}
