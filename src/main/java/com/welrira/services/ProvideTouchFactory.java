/*
 * Binds Disposable to NoOpCallback, with no dependency besides the module handed to create.
 */
package com.welrira.services;

import com.welrira.tilerender.NoOpCallback;
import com.welrira.j.contracts.Disposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Disposable as a new NoOpCallback each time. The instances hold no inputs, so they are
 * interchangeable.
 */
public final class ProvideTouchFactory implements Factory<Disposable> {
  private final ServiceModule module;

  @Override
  public final Disposable get() {
    // Typed as Factory<Disposable>, so get() returns the interface directly with no cast, unlike
    // the raw factories here that return Object.
    return Preconditions.checkNotNull(
        new NoOpCallback(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideTouchFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is stored as a field only.
   */
  public static ProvideTouchFactory create(ServiceModule module) {
    return new ProvideTouchFactory(module);
  }
}
