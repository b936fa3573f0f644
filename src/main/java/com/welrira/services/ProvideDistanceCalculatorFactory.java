/*
 * Dagger factory that satisfies the DistanceCalculator binding with SphericalDistance; create()
 * takes only the module, and get() constructs the result without resolving any other binding.
 */
package com.welrira.services;

import com.welrira.opengl.SphericalDistance;
import com.welrira.opengl.api.DistanceCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Binds DistanceCalculator to a new SphericalDistance on each call. It has no constructor inputs,
 * so every instance is configured identically.
 */
public final class ProvideDistanceCalculatorFactory implements Factory<DistanceCalculator> {
  private final ServiceModule module;

  @Override
  public final DistanceCalculator get() {
    // A new object per call; consumers share one SphericalDistance only if an outer scope caches
    // it.
    return Preconditions.checkNotNull(
        new SphericalDistance(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideDistanceCalculatorFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module argument is kept as an unused field.
   */
  public static ProvideDistanceCalculatorFactory create(ServiceModule module) {
    return new ProvideDistanceCalculatorFactory(module);
  }
}
