/*
 * Registers a subcomponent that injects BluetoothAutostartReceiver members using
 * BluetoothDaggerModule bindings; the empty builder takes seeding the receiver and building from
 * AndroidInjector.Builder.
 */
package com.welrira;

import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.bluetooth.BluetoothDaggerModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@dagger.Module(subcomponents = BluetoothAutostartModule.BluetoothAutostartSubcomponent.class)
public abstract class BluetoothAutostartModule {

    @Subcomponent(modules = BluetoothDaggerModule.class)
    public interface BluetoothAutostartSubcomponent extends AndroidInjector<BluetoothAutostartReceiver> {
        @Subcomponent.Builder
        abstract class BluetoothAutostartBuilder extends AndroidInjector.Builder<BluetoothAutostartReceiver> {

        }
    }

}
