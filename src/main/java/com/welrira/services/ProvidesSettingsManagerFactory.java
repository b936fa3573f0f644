/*
 * Supplies SettingsManager objects built from a Context, the supported locales of a
 * CityHintProvider, a storage factory, a DefaultSettingsStore and a BluetoothNameResolver. Each
 * get() call queries the five providers in that order and constructs a new SettingsManager;
 * create() only records the providers.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.bluetooth.BluetoothNameResolver;
import com.welrira.services.core.CityHintProvider;
import com.welrira.services.core.SettingsManager;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesSettingsManagerFactory implements Factory<SettingsManager> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<CityHintProvider> cityHintProviderProvider;
  /**
   * The storage factory is the nested SettingsManager.StorageFactory type, handed to the manager
   * as is.
   */
  private final Provider<SettingsManager.StorageFactory> storageFactoryProvider;
  private final Provider<DefaultSettingsStore> settingsProvider;
  private final Provider<BluetoothNameResolver> bluetoothProvider;

  @Override
  public final SettingsManager get() {
    // Only the supportedLocales field of the CityHintProvider reaches the manager, read at call
    // time; if that provider returns null, the field access throws a NullPointerException before
    // the manager is built and before the remaining providers are queried.
    return Preconditions.checkNotNull(
        new SettingsManager(contextProvider.get(), cityHintProviderProvider.get().supportedLocales, storageFactoryProvider.get(), settingsProvider.get(), bluetoothProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesSettingsManagerFactory(ServiceModule module, Provider<Context> contextProvider, Provider<CityHintProvider> cityHintProviderProvider, Provider<SettingsManager.StorageFactory> storageFactoryProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<BluetoothNameResolver> bluetoothProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cityHintProviderProvider = cityHintProviderProvider;
    this.storageFactoryProvider = storageFactoryProvider;
    this.settingsProvider = settingsProvider;
    this.bluetoothProvider = bluetoothProvider;
  }

  public static ProvidesSettingsManagerFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<CityHintProvider> cityHintProviderProvider, Provider<SettingsManager.StorageFactory> storageFactoryProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<BluetoothNameResolver> bluetoothProvider) {
    return new ProvidesSettingsManagerFactory(module, contextProvider, cityHintProviderProvider, storageFactoryProvider, settingsProvider, bluetoothProvider);
  }
}
