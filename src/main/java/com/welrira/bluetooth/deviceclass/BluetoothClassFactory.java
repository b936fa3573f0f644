/*
 * Wraps a possibly null BluetoothClass in a matcher. A null class gets one shared instance that
 * always answers false. Any other class gets a new wrapper on each call.
 */
package com.welrira.bluetooth.deviceclass;

import android.bluetooth.BluetoothClass;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class BluetoothClassFactory {

  private static final BluetoothAudioVideoMatcher nullClass = new NullBluetoothClass();

  @NonNull
  public static BluetoothAudioVideoMatcher forDeviceClass(@Nullable BluetoothClass deviceClass) {
    if (deviceClass != null) {
      return new BluetoothClassWrapper(deviceClass);
    } else {
      return nullClass;
    }
  }
}
