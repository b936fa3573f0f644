/*
 * Supplies ForegroundCallbacks as a new ForegroundTracker on every get(). This factory caches
 * nothing, and the null check always passes because a constructor result is never null.
 */
package com.welrira;

import com.welrira.lifecycle.ForegroundTracker;
import com.welrira.lifecycle.callbacks.ForegroundCallbacks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultBindingFactory implements Factory<ForegroundCallbacks> {
  private final AppModule module;

  public ForegroundCallbacks get() {
    return Preconditions.checkNotNull(
        new ForegroundTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DefaultBindingFactory(AppModule module) {
    this.module = module;
  }

  public static DefaultBindingFactory create(AppModule module) {
    return new DefaultBindingFactory(module);
  }
}
