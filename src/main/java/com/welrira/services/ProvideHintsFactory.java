/*
 * Dagger factory that assembles a DefaultHintsFactory from three injected values: a Context, a
 * CityHintProvider and a DrawableFactory. create() stores the module and the providers, and each
 * get() resolves all three in constructor order and builds a new instance. The class implements
 * the raw Factory type, so get() is declared to return Object.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.CityHintProvider;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.utils.hints.DefaultHintsFactory;
import com.welrira.ui.utils.hints.HintsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds DefaultHintsFactory and exposes it as the HintsFactory binding from a Context, a city
 * hint provider and a DrawableFactory.
 */
public final class ProvideHintsFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CityHintProvider> cityHintsProvider;

  private final Provider<DrawableFactory> hintsProvider;

  /**
   * The HintsFactory cast only narrows the expression; the Object return type hides it from
   * callers, who must cast again to use the value.
   */
  @Override
  public final Object get() {
    // hintsProvider supplies the DrawableFactory, not hints; UiFactory is one source of that
    // DrawableFactory. Argument order follows the DefaultHintsFactory constructor.
    return (HintsFactory) Preconditions.checkNotNull(new DefaultHintsFactory(contextProvider.get(), cityHintsProvider.get(), hintsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reached only through create().
   */
  private ProvideHintsFactory(ServiceModule module, Provider<Context> contextProvider, Provider<CityHintProvider> cityHintsProvider, Provider<DrawableFactory> hintsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cityHintsProvider = cityHintsProvider;
    this.hintsProvider = hintsProvider;
  }

  public static ProvideHintsFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<CityHintProvider> cityHintsProvider, Provider<DrawableFactory> hintsProvider) {
    return new ProvideHintsFactory(module, contextProvider, cityHintsProvider, hintsProvider);
  }
}
