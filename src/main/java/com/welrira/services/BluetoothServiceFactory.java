/*
 * Builds a BluetoothStopReceiver for Dagger from six providers: an activity monitor, a class
 * factory, two settings stores, a state checker and a device store. Each get() pulls one value
 * from every provider and passes them straight to the constructor in that order. Whether those
 * values are fresh or shared depends on how each provider is bound. Instances come only through
 * the static create method.
 */
package com.welrira.services;

import com.welrira.bluetooth.BluetoothActivityMonitor;
import com.welrira.bluetooth.BluetoothStateChecker;
import com.welrira.bluetooth.BluetoothStopReceiver;
import com.welrira.bluetooth.BluetoothDeviceStore;
import com.welrira.bluetooth.deviceclass.BluetoothClassFactory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothServiceFactory implements Factory<BluetoothStopReceiver> {
    private final ServiceModule module;
    /**
     * Providers are held instead of resolved values, so each dependency is looked up at every
     * get() and not when the factory is made.
     */
    private final Provider<BluetoothActivityMonitor> bluetoothProvider;
    private final Provider<BluetoothClassFactory> adapterProvider;
    private final Provider<DefaultSettingsStore> settingsProvider;
    private final Provider<PersistentSettingsStore> settingsRegistryProvider;
    private final Provider<BluetoothStateChecker> stateProvider;
    private final Provider<BluetoothDeviceStore> listenerProvider;

    @Override
    public BluetoothStopReceiver get() {
        // Java evaluates the arguments left to right, so the providers are queried in constructor
        // order, and an exception from any of them stops the receiver from being built.
        return Preconditions.checkNotNull(new BluetoothStopReceiver(this.bluetoothProvider.get(), this.adapterProvider.get(), this.settingsProvider.get(), this.settingsRegistryProvider.get(), this.stateProvider.get(), this.listenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private BluetoothServiceFactory(ServiceModule module, Provider<BluetoothActivityMonitor> bluetoothProvider, Provider<BluetoothClassFactory> adapterProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<PersistentSettingsStore> settingsRegistryProvider, Provider<BluetoothStateChecker> stateProvider, Provider<BluetoothDeviceStore> listenerProvider) {
        this.module = module;
        this.bluetoothProvider = bluetoothProvider;
        this.adapterProvider = adapterProvider;
        this.settingsProvider = settingsProvider;
        this.settingsRegistryProvider = settingsRegistryProvider;
        this.stateProvider = stateProvider;
        this.listenerProvider = listenerProvider;
    }

    /**
     * Only stores the providers without calling them, so creating the factory builds none of the
     * dependencies yet.
     */
    public static BluetoothServiceFactory create(ServiceModule module, Provider<BluetoothActivityMonitor> bluetoothProvider, Provider<BluetoothClassFactory> adapterProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<PersistentSettingsStore> settingsRegistryProvider, Provider<BluetoothStateChecker> stateProvider, Provider<BluetoothDeviceStore> listenerProvider) {
        return new BluetoothServiceFactory(module, bluetoothProvider, adapterProvider, settingsProvider, settingsRegistryProvider, stateProvider, listenerProvider);
    }
}
