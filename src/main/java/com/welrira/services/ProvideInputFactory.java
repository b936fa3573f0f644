/*
 * Dagger factory that binds Resettable to NoOpWatcher: create() wraps the module, and get()
 * constructs the watcher without resolving any other binding.
 */
package com.welrira.services;

import com.welrira.tilerender.NoOpWatcher;
import com.welrira.j.contracts.Resettable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideInputFactory implements Factory<Resettable> {
  private final ServiceModule module;

  @Override
  public final Resettable get() {
    // Each call builds a new NoOpWatcher, so callers never share an instance through this factory.
    // The null check cannot fail for a fresh object but keeps the non-null contract.
    return Preconditions.checkNotNull(new NoOpWatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideInputFactory(ServiceModule module) {
    this.module = module;
  }

  /**
   * The module is stored but never read by get().
   */
  public static ProvideInputFactory create(ServiceModule module) {
    // Each call yields an independent factory; because get() reads no state, every one of them
    // returns the same kind of object.
    return new ProvideInputFactory(module);
  }
}
