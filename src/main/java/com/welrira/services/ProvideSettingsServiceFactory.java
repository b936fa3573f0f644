/*
 * A Dagger factory that wraps the DefaultSettingsStore from its provider in a new PreferenceStore
 * on each get call.
 */
package com.welrira.services;

import com.welrira.services.core.PreferenceStore;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSettingsServiceFactory implements Factory
{
  private final ServiceModule module;
  private final Provider<DefaultSettingsStore> settingsProvider;

  public final Object get()
  {
    // The store is fetched from the provider each time, so each PreferenceStore wraps whatever
    // store the provider returns at that moment.
    return Preconditions.checkNotNull(new PreferenceStore(this.settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideSettingsServiceFactory(ServiceModule paramServiceModule, Provider<DefaultSettingsStore> paramProvider)
  {
    this.module = paramServiceModule;
    this.settingsProvider = paramProvider;
  }

  public static ProvideSettingsServiceFactory create(ServiceModule paramServiceModule, Provider<DefaultSettingsStore> paramProvider)
  {
    return new ProvideSettingsServiceFactory(paramServiceModule, paramProvider);
  }
}
