/*
 * Supplies the Resources of the Context from its provider, calling getResources on each get(). A
 * null Context would throw from that call before the null check runs.
 */
package com.welrira;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideResourcesFactory implements Factory<Resources> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public Resources get() {
    return Preconditions.checkNotNull(
        contextProvider.get().getResources(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideResourcesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Sole way to get an instance, since the constructor is private.
   */
  public static ProvideResourcesFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideResourcesFactory(module, contextProvider);
  }
}
