/*
 * Supplies DefaultSettingsStore through AppModule.provideSettings, so each get() resolves the
 * Context provider and returns a new store; a null result throws NullPointerException with the
 * fixed message.
 */
package com.welrira;

import android.content.Context;

import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRegistryFactory implements Factory<DefaultSettingsStore> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DefaultSettingsStore get() {
    return Preconditions.checkNotNull(
        AppModule.provideSettings(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideRegistryFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ProvideRegistryFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideRegistryFactory(module, contextProvider);
  }

  /**
   * Static form for callers that hold a Context; it builds its own new store rather than reusing
   * one.
   */
  public static DefaultSettingsStore provideSettings(Context context) {
    return Preconditions.checkNotNull(
        AppModule.provideSettings(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
