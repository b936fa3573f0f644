/*
 * Supplies the settings stores and the Bluetooth helpers, building a new instance on every call.
 * The two stores come from a Context, and the Bluetooth device store and state checker are then
 * built from those stores.
 */
package com.welrira;

import android.content.Context;

import com.welrira.bluetooth.AutostartChecker;
import com.welrira.bluetooth.BluetoothDeviceStore;
import com.welrira.bluetooth.BluetoothStateChecker;
import com.welrira.bluetooth.GsonBluetoothDeviceStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;

import dagger.Provides;

@dagger.Module
public final class AppModule {

    @Provides
    static DefaultSettingsStore provideSettings(Context context) {
        return new DefaultSettingsStore(context);
    }

    @Provides
    static PersistentSettingsStore provideRegistry(Context context) {
        return new PersistentSettingsStore(context);
    }

    /**
     * Only the default settings store backs the Gson device store; the persistent store is not
     * passed to it.
     */
    @Provides
    static BluetoothDeviceStore provideBluetoothDevice(DefaultSettingsStore store) {
        return new GsonBluetoothDeviceStore(store);
    }

    @Provides
    static BluetoothStateChecker provideBluetooth(DefaultSettingsStore settingsStore, PersistentSettingsStore registry) {
        return new AutostartChecker(settingsStore, registry);
    }
}
