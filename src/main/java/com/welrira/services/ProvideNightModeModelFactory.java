/*
 * Dagger factory for NightModeModel: create() stores the module and a Context provider, and get()
 * resolves that Context on each call and constructs a new model from it.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.ui.model.NightModeModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a NightModeModel from context. The second argument is always false, so every model from
 * this factory starts with that value.
 */
public final class ProvideNightModeModelFactory implements Factory<NightModeModel> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;

  @Override
  public final NightModeModel get() {
    // Every call builds a separate model, so state held in one NightModeModel is not visible
    // through another unless an outer scope caches the binding.
    return Preconditions.checkNotNull(
        new NightModeModel(contextProvider.get(), false),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideNightModeModelFactory(ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The module is stored but plays no part in get().
   */
  public static ProvideNightModeModelFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new ProvideNightModeModelFactory(module, contextProvider);
  }
}
