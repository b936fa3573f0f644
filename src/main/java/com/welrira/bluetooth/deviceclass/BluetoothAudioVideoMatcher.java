/*
 * Answers whether a Bluetooth device class belongs to the audio/video major category.
 */
package com.welrira.bluetooth.deviceclass;

public interface BluetoothAudioVideoMatcher {

  boolean isAudioVideo();
}
