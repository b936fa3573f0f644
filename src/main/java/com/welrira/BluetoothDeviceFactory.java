/*
 * Supplies BluetoothDeviceStore instances by passing a DefaultSettingsStore to
 * AppModule.provideBluetoothDevice. get() resolves the store provider on every call, and a null
 * result throws NullPointerException with the fixed message.
 */
package com.welrira;

import com.welrira.bluetooth.BluetoothDeviceStore;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothDeviceFactory implements Factory<BluetoothDeviceStore> {
  private final AppModule module;

  private final Provider<DefaultSettingsStore> storeProvider;

  public BluetoothDeviceStore get() {
    return Preconditions.checkNotNull(
        AppModule.provideBluetoothDevice(storeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private BluetoothDeviceFactory(
      AppModule module,
      Provider<DefaultSettingsStore> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  public static BluetoothDeviceFactory create(
      AppModule module,
      Provider<DefaultSettingsStore> storeProvider) {
    return new BluetoothDeviceFactory(module, storeProvider);
  }

  /**
   * Applies the same null check for a caller that already holds the store, with no provider
   * involved.
   */
  public static BluetoothDeviceStore provideBluetoothDevice(
      DefaultSettingsStore store){
    return Preconditions.checkNotNull(
        AppModule.provideBluetoothDevice(store),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
