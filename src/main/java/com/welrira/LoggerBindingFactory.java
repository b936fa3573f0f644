/*
 * Supplies ActiveStateToggle as a new LifecycleFlag on every get(), with no caching here; the null
 * check cannot fail because a constructor never yields null.
 */
package com.welrira;

import com.welrira.lifecycle.LifecycleFlag;
import com.welrira.lifecycle.callbacks.ActiveStateToggle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggerBindingFactory implements Factory<ActiveStateToggle> {
  private final AppModule module;

  public ActiveStateToggle get() {
    return Preconditions.checkNotNull(
        new LifecycleFlag(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private LoggerBindingFactory(AppModule module) {
    this.module = module;
  }

  public static LoggerBindingFactory create(AppModule module) {
    return new LoggerBindingFactory(module);
  }
}
