/*
 * Supplies the SnapResultFactory binding with a new Snapper on each get() call; it takes no
 * providers, so each returned object is built with no arguments and none is shared between calls.
 */
package com.welrira.services;

import com.welrira.ui.location.snapping.SnapResultFactory;
import com.welrira.ui.location.snapping.Snapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidesLocationFactory implements Factory<SnapResultFactory> {
  private final ServiceModule module;

  @Override
  public final SnapResultFactory get() {
    return Preconditions.checkNotNull(new Snapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesLocationFactory(ServiceModule module) {
    this.module = module;
  }

  public static ProvidesLocationFactory create(ServiceModule module) {
    return new ProvidesLocationFactory(module);
  }
}
