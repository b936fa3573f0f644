/*
 * Declares an empty Dagger module that contributes no bindings of its own.
 */
package com.welrira.bluetooth;

@dagger.Module
public final class BluetoothDaggerModule {
}
