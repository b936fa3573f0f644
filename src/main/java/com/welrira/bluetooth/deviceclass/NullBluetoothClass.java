/*
 * Matcher used when no device class is known; it always answers false.
 */
package com.welrira.bluetooth.deviceclass;

final class NullBluetoothClass implements BluetoothAudioVideoMatcher {

  @Override
  public final boolean isAudioVideo() {
    return false;
  }
}
