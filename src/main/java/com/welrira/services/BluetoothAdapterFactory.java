/*
 * Supplies a new BluetoothClassFactory to the Dagger graph on each get() call; create is the only
 * way to build the factory, since the constructor is private.
 */
package com.welrira.services;

import com.welrira.bluetooth.deviceclass.BluetoothClassFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothAdapterFactory implements Factory<BluetoothClassFactory> {
    private final ServiceModule module;

    @Override
    public BluetoothClassFactory get() {
        // checkNotNull throws a NullPointerException with this message if its argument is null,
        // which a constructor result cannot be.
        return Preconditions.checkNotNull(new BluetoothClassFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private BluetoothAdapterFactory(ServiceModule module) {
        this.module = module;
    }

    public static BluetoothAdapterFactory create(ServiceModule module) {
        return new BluetoothAdapterFactory(module);
    }
}
