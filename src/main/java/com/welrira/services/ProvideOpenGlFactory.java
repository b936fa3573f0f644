/*
 * A Dagger factory that returns a new DistanceCalculator on each get call and needs no inputs.
 */
package com.welrira.services;

import com.welrira.opengl.DistanceCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideOpenGlFactory implements Factory
{
  private final ServiceModule module;

  public final Object get()
  {
    // Each call builds a separate calculator, so no state is shared between the objects it
    // returns.
    return Preconditions.checkNotNull(new DistanceCalculator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideOpenGlFactory(ServiceModule paramServiceModule)
  {
    this.module = paramServiceModule;
  }

  public static ProvideOpenGlFactory create(ServiceModule paramServiceModule)
  {
    return new ProvideOpenGlFactory(paramServiceModule);
  }
}
