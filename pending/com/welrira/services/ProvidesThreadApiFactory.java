package com.welrira.services;

import com.welrira.j.platform.ThreadSleeper;
import com.welrira.j.platform.api.ThreadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides ThreadApi as a new ThreadSleeper per call. The object takes no inputs.
 */
public final class ProvidesThreadApiFactory implements Factory<ThreadApi> {
  private final ServicesModule module;

  @Override
  public final ThreadApi get() {
    return Preconditions.checkNotNull(
        new ThreadSleeper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesThreadApiFactory(ServicesModule module) {
    this.module = module;
  }

  /**
   * The module is kept only as a field and is never read.
   */
  public static ProvidesThreadApiFactory create(ServicesModule module) {
    return new ProvidesThreadApiFactory(module);
  }
}
