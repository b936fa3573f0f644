/*
 * Callbacks the stop receiver fires when the adapter turns off and when enabled stored devices
 * connect or disconnect.
 */
package com.welrira.bluetooth;

public interface BluetoothConnectionListener {

  void onBluetoothOff();

  void onDeviceDisconnected(String address);

  void onDeviceConnected();
}
