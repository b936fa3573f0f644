/*
 * Keyed storage of named autostart devices by address; the stop receiver treats a null result from
 * find as an unknown device.
 */
package com.welrira.bluetooth;

public interface BluetoothDeviceStore {

  void store(BluetoothAutostartDeviceWithName device);

  void storeUnder(String address, BluetoothAutostartDeviceWithName device);

  boolean contains(String address);

  BluetoothAutostartDeviceWithName find(String address);
}
