package com.welrira.services;

import com.welrira.tilerender.NoOpRenderHook;
import com.welrira.j.contracts.Marker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Marker as a new NoOpRenderHook on each call. It takes no dependencies.
 */
public final class ProvidesMarkerFactory implements Factory<Marker> {
  private final ServicesModule module;

  @Override
  public final Marker get() {
    return Preconditions.checkNotNull(
        new NoOpRenderHook(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesMarkerFactory(ServicesModule module) {
    this.module = module;
  }

  /**
   * The module argument is retained but unused by get().
   */
  public static ProvidesMarkerFactory create(ServicesModule module) {
    return new ProvidesMarkerFactory(module);
  }
}
