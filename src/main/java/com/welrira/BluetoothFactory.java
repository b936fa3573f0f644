/*
 * Supplies BluetoothStateChecker instances from AppModule.provideBluetooth, which receives a
 * DefaultSettingsStore and a PersistentSettingsStore. get() resolves both providers on each call,
 * store first and registry second by Java's left-to-right argument order. It throws
 * NullPointerException with the fixed message if the result is null.
 */
package com.welrira;

import com.welrira.bluetooth.BluetoothStateChecker;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothFactory implements Factory<BluetoothStateChecker> {
  private final AppModule module;

  private final Provider<DefaultSettingsStore> storeProvider;
  private final Provider<PersistentSettingsStore> registryProvider;

  /**
   * Each call yields a fresh AutostartChecker, because the module method builds one per call and
   * nothing here caches it.
   */
  public BluetoothStateChecker get() {
    return Preconditions.checkNotNull(
        AppModule.provideBluetooth(storeProvider.get(), registryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private BluetoothFactory(
      AppModule module,
      Provider<DefaultSettingsStore> storeProvider,
      Provider<PersistentSettingsStore> registryProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.registryProvider = registryProvider;
  }

  public static BluetoothFactory create(
      AppModule module,
      Provider<DefaultSettingsStore> storeProvider,
      Provider<PersistentSettingsStore> registryProvider) {
    return new BluetoothFactory(module, storeProvider, registryProvider);
  }

  /**
   * Static path for callers that already hold both stores.
   */
  public static BluetoothStateChecker provideBluetooth(
      DefaultSettingsStore store, PersistentSettingsStore registry) {
    return Preconditions.checkNotNull(
        AppModule.provideBluetooth(store, registry),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
