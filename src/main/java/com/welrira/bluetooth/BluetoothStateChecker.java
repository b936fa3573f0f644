/*
 * Reports whether Bluetooth is on; the stop receiver drops every broadcast while this returns
 * false.
 */
package com.welrira.bluetooth;

public interface BluetoothStateChecker {

  boolean isEnabled();
}
