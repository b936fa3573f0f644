/*
 * Builds a new CameraSettingsModel over the DefaultSettingsStore from the injected provider
 * whenever get() is called. The store is fetched on each call, not when create runs.
 */
package com.welrira.services;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.model.autozoom.CameraSettingsModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsModelFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<DefaultSettingsStore> settingsProvider;

  @Override
  public final Object get()
  {
    // The provider's scoping decides whether successive models read from the same settings store.
    CameraSettingsModel settingsModel = new CameraSettingsModel(this.settingsProvider.get());
	return Preconditions.checkNotNull(settingsModel, "Cannot return null from a non-@Nullable @Provides method");
  }

  private SettingsModelFactory(ServiceModule serviceModule, Provider<DefaultSettingsStore> settingsProvider)
  {
    this.module = serviceModule;
    this.settingsProvider = settingsProvider;
  }

  public static SettingsModelFactory create(ServiceModule serviceModule, Provider<DefaultSettingsStore> settingsProvider)
  {
    return new SettingsModelFactory(serviceModule, settingsProvider);
  }
}
