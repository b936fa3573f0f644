/*
 * Supplies PersistentSettingsStore through AppModule.provideRegistry. Each get() resolves the
 * Context provider and returns a new store, and a null result is rejected with
 * NullPointerException carrying the fixed message.
 */
package com.welrira;

import android.content.Context;

import com.welrira.settings.PersistentSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSettingsFactory implements Factory<PersistentSettingsStore> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public PersistentSettingsStore get() {
    return Preconditions.checkNotNull(
        AppModule.provideRegistry(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideSettingsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ProvideSettingsFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProvideSettingsFactory(module, contextProvider);
  }

  /**
   * Static form for a caller that holds a Context, building a fresh store on each call.
   */
  public static PersistentSettingsStore provideRegistry(Context context) {
    return Preconditions.checkNotNull(
        AppModule.provideRegistry(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
