/*
 * Adapts a non-null BluetoothClass to the audio/video check and gives it a readable string form.
 * isAudioVideo looks only at the major class. toString maps the numeric major and device classes
 * back to constant names through reflection.
 */
package com.welrira.bluetooth.deviceclass;

import android.bluetooth.BluetoothClass;
import android.support.annotation.NonNull;

import java.lang.reflect.Field;

final class BluetoothClassWrapper implements BluetoothAudioVideoMatcher {

  @NonNull
  private final BluetoothClass deviceClass;

  BluetoothClassWrapper(@NonNull BluetoothClass deviceClass) {
    this.deviceClass = deviceClass;
  }

  @Override
  public final boolean isAudioVideo() {
    switch (this.deviceClass.getMajorDeviceClass()) {
      case BluetoothClass.Device.Major.AUDIO_VIDEO:
        return true;
      default:
        return false;
    }
  }

  @Override
  public final String toString() {
    try {
      StringBuilder s = new StringBuilder();
      // Finds the first Major constant whose value equals the major class and appends its name and
      // a slash, for example AUDIO_VIDEO/.
      for (Field f : BluetoothClass.Device.Major.class.getDeclaredFields()) {
        final boolean wasAccessible = f.isAccessible();
        f.setAccessible(true);
        final int value = f.getInt(null);
        // Puts back the earlier accessibility, so each field is left as it was found.
        f.setAccessible(wasAccessible);
        if (value == this.deviceClass.getMajorDeviceClass()) {
          s.append(f.getName()).append("/");
          break;
        }
      }
      // Then appends the first Device constant equal to the full device class, giving for example
      // AUDIO_VIDEO/AUDIO_VIDEO_HEADPHONES; a part with no match is simply left out.
      for (Field f : BluetoothClass.Device.class.getDeclaredFields()) {
        boolean wasAccessible = f.isAccessible();
        f.setAccessible(true);
        final int value = f.getInt(null);
        f.setAccessible(wasAccessible);
        if (value == this.deviceClass.getDeviceClass()) {
          s.append(f.getName());
          break;
        }
      }
      return s.toString();
    } catch (Exception ignored) {
    }
    // Reached only when a field read throws, for example on a field that is not a static int; the
    // platform's own string is used instead.
    return this.deviceClass.toString();
  }
}
