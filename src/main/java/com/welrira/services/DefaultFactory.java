/*
 * Supplies the FloatSupplier binding with a new FloatThreshold per get() call. ThreeArgFactory
 * passes this same type to FrameThrottle as its second dependency.
 */
package com.welrira.services;

import com.welrira.tilerender.FloatThreshold;
import com.welrira.j.contracts.FloatSupplier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    return (FloatSupplier) Preconditions.checkNotNull(new FloatThreshold(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DefaultFactory(ServiceModule module) {
    this.module = module;
  }

  public static DefaultFactory create(ServiceModule module) {
    return new DefaultFactory(module);
  }
}
