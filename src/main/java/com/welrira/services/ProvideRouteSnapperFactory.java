/*
 * Dagger factory that builds DefaultLiveSnapSelector for the RouteSnapper binding. create() stores
 * the module and a DefaultSettingsStore provider, and get() resolves that store and wraps it in a
 * new selector on each call.
 */
package com.welrira.services;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.location.DefaultLiveSnapSelector;
import com.welrira.ui.location.tracking.RouteSnapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds RouteSnapper to a DefaultLiveSnapSelector built around the settings store. A new selector
 * is made on every call.
 */
public final class ProvideRouteSnapperFactory implements Factory<RouteSnapper> {
  private final ServiceModule module;
  /**
   * The only argument passed to DefaultLiveSnapSelector.
   */
  private final Provider<DefaultSettingsStore> settingsProvider;

  @Override
  public final RouteSnapper get() {
    // The settings store is resolved per selector. Whether selectors see the same settings depends
    // on how the DefaultSettingsStore binding is scoped.
    return Preconditions.checkNotNull(
        new DefaultLiveSnapSelector(settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reached only through create(), which forwards both arguments unchanged.
   */
  private ProvideRouteSnapperFactory(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  /**
   * The module is stored but never consulted.
   */
  public static ProvideRouteSnapperFactory create(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider) {
    // Nothing is checked here; a null provider fails only when get() calls it.
    return new ProvideRouteSnapperFactory(module, settingsProvider);
  }
}
