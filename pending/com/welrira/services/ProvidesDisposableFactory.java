package com.welrira.services;

import com.welrira.tilerender.NoOpCallback;
import com.welrira.j.contracts.Disposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Disposable as a new NoOpCallback each time. The instances hold no inputs, so they are
 * interchangeable.
 */
public final class ProvidesDisposableFactory implements Factory<Disposable> {
  private final ServicesModule module;

  @Override
  public final Disposable get() {
    return Preconditions.checkNotNull(
        new NoOpCallback(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesDisposableFactory(ServicesModule module) {
    this.module = module;
  }

  /**
   * The module is stored as a field only.
   */
  public static ProvidesDisposableFactory create(ServicesModule module) {
    return new ProvidesDisposableFactory(module);
  }
}
