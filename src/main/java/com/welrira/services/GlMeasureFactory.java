/*
 * Dagger factory that produces a TextureCacheManager from an injected Context and Measurable.
 * create() captures the module and both providers, and each get() pulls values from the providers
 * and constructs a new manager around them.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.opengl.TextureCacheManager;
import com.welrira.ui.measure.Measurable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates a TextureCacheManager from context and a Measurable. A new manager is returned per call
 * unless an outer scope caches it.
 */
public final class GlMeasureFactory implements Factory<TextureCacheManager> {
  private final ServiceModule module;
  /**
   * Queried on every get(), so whether each manager sees the same Context depends on how this
   * provider is scoped.
   */
  private final Provider<Context> contextProvider;
  private final Provider<Measurable> measurableProvider;

  @Override
  public final TextureCacheManager get() {
    // The context and the measurable are resolved in that order on each call. Separate managers
    // mean separate texture caches unless the binding is scoped.
    return Preconditions.checkNotNull(
        new TextureCacheManager(contextProvider.get(), measurableProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only reached through create(), which passes its arguments straight through.
   */
  private GlMeasureFactory(ServiceModule module, Provider<Context> contextProvider, Provider<Measurable> measurableProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.measurableProvider = measurableProvider;
  }

  /**
   * The module argument is stored only as a field.
   */
  public static GlMeasureFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<Measurable> measurableProvider) {
    // Nothing is validated here; a null provider fails only when get() dereferences it.
    return new GlMeasureFactory(module, contextProvider, measurableProvider);
  }
}
