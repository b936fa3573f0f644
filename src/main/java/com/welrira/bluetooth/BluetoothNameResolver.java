/*
 * Looks up a display name for a device id, with a variant that takes a caller-supplied fallback
 * name.
 */
package com.welrira.bluetooth;

public interface BluetoothNameResolver {

  String resolveName(String deviceId);

  String resolveNameOrDefault(String deviceId, String defaultName);
}
