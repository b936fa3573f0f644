/*
 * Keeps the known Bluetooth autostart devices as one JSON string in the default settings under
 * BLUETOOTH_DEVICES. Every operation loads and parses the whole list and searches it linearly by
 * id. The writing operations serialize the whole list back.
 */
package com.welrira.bluetooth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class GsonBluetoothDeviceStore implements BluetoothDeviceStore {
    private final DefaultSettingsStore settings;
    private final Gson gson = new Gson();

    public GsonBluetoothDeviceStore(DefaultSettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final boolean contains(String deviceId) {
        List<BluetoothAutostartDeviceWithName> devices = loadDevices();
        for (BluetoothAutostartDeviceWithName device : devices) {
            if (device.getId().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final BluetoothAutostartDeviceWithName find(String deviceId) {
        List<BluetoothAutostartDeviceWithName> devices = loadDevices();
        for (BluetoothAutostartDeviceWithName device : devices) {
            if (device.getId().equals(deviceId)) {
                // The returned object is freshly deserialized, so changes to it are saved only by
                // passing it to storeUnder.
                return device;
            }
        }
        return null;
    }

    @Override
    public final void storeUnder(String deviceId, BluetoothAutostartDeviceWithName newDevice) {
        List<BluetoothAutostartDeviceWithName> devices = loadDevices();
        for (int i = 0; i < devices.size(); i++) {
            // Only the first entry with this id is replaced; if none matches, the unchanged list
            // is saved and the device is not added.
            if (devices.get(i).getId().equals(deviceId)) {
                devices.set(i, newDevice);
                break;
            }
        }
        saveDevices(devices);
    }

    @Override
    public final void store(BluetoothAutostartDeviceWithName newDevice) {
        List<BluetoothAutostartDeviceWithName> devices = loadDevices();

        for (BluetoothAutostartDeviceWithName device : devices) {
            // Adding is skipped when the id already exists, so store never updates an entry;
            // storeUnder does that.
            if (device.getId().equals(newDevice.getId())) {
                return;
            }
        }

        devices.add(newDevice);
        saveDevices(devices);
    }

    private List<BluetoothAutostartDeviceWithName> loadDevices() {
        String stored = settings.getString(RegistryKeys.BLUETOOTH_DEVICES);
        // The TypeToken keeps the generic element type Gson needs to build device objects for the
        // list elements.
        Type type = new TypeToken<List<BluetoothAutostartDeviceWithName>>() {
        }.getType();
        // When Formatter.isEmpty reports the stored string as empty, a new empty list is returned
        // so callers can still add to it.
        return Formatter.isEmpty(stored) ? new ArrayList<>() : gson.fromJson(stored, type);
    }

    private void saveDevices(List<BluetoothAutostartDeviceWithName> newDevices) {
        Type type = new TypeToken<List<BluetoothAutostartDeviceWithName>>() {
        }.getType();
        String deviceString = gson.toJson(newDevices, type);
        settings.putString(RegistryKeys.BLUETOOTH_DEVICES, deviceString);
    }
}
