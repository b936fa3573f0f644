/*
 * Produces a new SpeedLimitData each time get() is called and takes no dependencies. create() is
 * the only entry point, as the constructor is private.
 */
package com.welrira.services;

import com.welrira.ui.model.SpeedLimitData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModelFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(new SpeedLimitData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ModelFactory(ServiceModule module) {
    this.module = module;
  }

  public static ModelFactory create(ServiceModule module) {
    return new ModelFactory(module);
  }
}
