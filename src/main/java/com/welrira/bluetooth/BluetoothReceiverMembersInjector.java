/*
 * Fills the four @Inject fields of BluetoothAutostartReceiver from Dagger providers. injectMembers
 * sets all of them at once, taking one value from each provider per call. The static methods each
 * set a single field from a value the caller already holds.
 */
package com.welrira.bluetooth;

import dagger.MembersInjector;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;

import javax.inject.Provider;

/**
 * Implements the raw MembersInjector type, so it accepts any Object and relies on the cast below.
 */
public final class BluetoothReceiverMembersInjector implements MembersInjector {
    private Provider<DefaultSettingsStore> settingsProvider;
    private Provider<PersistentSettingsStore> persistentSettingsProvider;
    private Provider<BluetoothDeviceStore> deviceStoreProvider;
    private Provider<BluetoothStateChecker> conditionProvider;

    public BluetoothReceiverMembersInjector(Provider<DefaultSettingsStore> settingsProvider,
            Provider<PersistentSettingsStore> persistentSettingsProvider,
            Provider<BluetoothDeviceStore> deviceStoreProvider,
            Provider<BluetoothStateChecker> conditionProvider) {
        this.settingsProvider = settingsProvider;
        this.persistentSettingsProvider = persistentSettingsProvider;
        this.deviceStoreProvider = deviceStoreProvider;
        this.conditionProvider = conditionProvider;
    }

    @Override
    public final void injectMembers(Object instance) {
        // Any instance other than BluetoothAutostartReceiver fails here with a ClassCastException.
        BluetoothAutostartReceiver receiver = (BluetoothAutostartReceiver) instance;

        // Each get() returns whatever the provider supplies per request; whether that is a shared
        // or a fresh object depends on its binding.
        receiver.settings = settingsProvider.get();
        receiver.persistentSettings = persistentSettingsProvider.get();
        receiver.deviceStore = deviceStoreProvider.get();
        receiver.autostartCondition = conditionProvider.get();
    }

    public static void injectSettings(BluetoothAutostartReceiver instance, DefaultSettingsStore settings) {
        instance.settings = settings;
    }

    public static void injectPersistentSettings(BluetoothAutostartReceiver instance, PersistentSettingsStore persistentSettings) {
        instance.persistentSettings = persistentSettings;
    }

    public static void injectDeviceStore(BluetoothAutostartReceiver instance, BluetoothDeviceStore deviceStore) {
        instance.deviceStore = deviceStore;
    }

    public static void injectCondition(BluetoothAutostartReceiver instance, BluetoothStateChecker condition) {
        instance.autostartCondition = condition;
    }
}
