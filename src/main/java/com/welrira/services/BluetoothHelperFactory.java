/*
 * Supplies a new AutostartDeviceJsonCodec, typed as BluetoothNameResolver, on every get() call; it
 * needs nothing beyond the module passed to create.
 */
package com.welrira.services;

import com.welrira.bluetooth.AutostartDeviceJsonCodec;
import com.welrira.bluetooth.BluetoothNameResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothHelperFactory
  implements Factory
{
  private final ServiceModule module;

  @Override
  public final Object get()
  {
    // No providers are consulted, so each call yields an independent instance with no state shared
    // through this factory.
    BluetoothNameResolver nameResolver = new AutostartDeviceJsonCodec();
	return Preconditions.checkNotNull(nameResolver, "Cannot return null from a non-@Nullable @Provides method");
  }

  private BluetoothHelperFactory(ServiceModule serviceModule)
  {
    this.module = serviceModule;
  }

  public static BluetoothHelperFactory create(ServiceModule serviceModule)
  {
    return new BluetoothHelperFactory(serviceModule);
  }
}
