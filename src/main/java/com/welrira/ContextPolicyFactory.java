/*
 * Supplies the graph's ContextController from a DefaultSettingsStore provider. The flag is read on
 * every get(), so a change to it affects later calls, and every call returns a new object.
 */
package com.welrira;

import com.welrira.services.context.ContextController;
import com.welrira.services.context.NullContextSource;
import com.welrira.services.context.TryOrBuyPromptCache;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Chooses the ContextController implementation from the AppConfig.contextEnabled flag.
 */
public final class ContextPolicyFactory implements Factory<ContextController> {
  private final AppModule module;

  private final Provider<DefaultSettingsStore> preferencesProvider;

  public ContextController get() {
    // The store is resolved before the flag is checked, so the provider runs even when
    // NullContextSource, which takes no store, is chosen.
    DefaultSettingsStore preferences = preferencesProvider.get();
    return Preconditions.checkNotNull(
        AppConfig.contextEnabled
            ? new TryOrBuyPromptCache(preferences) : new NullContextSource(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ContextPolicyFactory(
      AppModule module,
      Provider<DefaultSettingsStore> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static ContextPolicyFactory create(
      AppModule module,
      Provider<DefaultSettingsStore> preferencesProvider) {
    return new ContextPolicyFactory(module, preferencesProvider);
  }
}
