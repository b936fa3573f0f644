/*
 * Dagger factory with no providers: create() wraps only the module, and get() needs nothing
 * resolved before it can build its result.
 */
package com.welrira.services;

import com.welrira.tilerender.NoOpRenderHook;
import com.welrira.j.contracts.Marker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Marker as a new NoOpRenderHook on each call. It takes no dependencies.
 */
public final class PipelineStageFactory implements Factory<Marker> {
  private final ServiceModule module;

  @Override
  public final Marker get() {
    // The null check cannot fail on a fresh object; it keeps this get() under the same non-null
    // rule as the factories that take inputs.
    return Preconditions.checkNotNull(
        new NoOpRenderHook(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private PipelineStageFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module argument is retained but unused by get().
   */
  public static PipelineStageFactory create(ServiceModule module) {
    return new PipelineStageFactory(module);
  }
}
