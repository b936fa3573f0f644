/*
 * Turns Bluetooth broadcasts into BluetoothConnectionListener calls. Link-connected and
 * link-disconnected broadcasts go through the device store first, so only devices stored with
 * their enabled flag set reach the listener. An adapter state change reaches it only when the new
 * state is off. The state checker gates all of this and is asked on every broadcast before the
 * action is read.
 */
package com.welrira.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrira.bluetooth.deviceclass.BluetoothClassFactory;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;

public class BluetoothStopReceiver extends BroadcastReceiver {

  private final BluetoothConnectionListener listener;
  private final BluetoothClassFactory deviceClasses;
  private final DefaultSettingsStore settings;
  private final PersistentSettingsStore settingsStore;
  private final BluetoothStateChecker stateChecker;
  private final BluetoothDeviceStore deviceStore;

  public BluetoothStopReceiver(final BluetoothConnectionListener listener, final BluetoothClassFactory deviceClasses, final DefaultSettingsStore settings, final PersistentSettingsStore settingsStore, final BluetoothStateChecker stateChecker, BluetoothDeviceStore deviceStore) {
    ClientEventLogger.getInstance()
        .log(LogCategory.SYSTEM, BluetoothStopReceiver.class.getSimpleName(), "Bluetooth stop receiver constructor called on %s", this);

    this.listener = listener;
    this.deviceClasses = deviceClasses;
    this.settings = settings;
    this.settingsStore = settingsStore;
    this.stateChecker = stateChecker;
    this.deviceStore = deviceStore;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    ClientEventLogger.getInstance()
        .log(LogCategory.SYSTEM, BluetoothStopReceiver.class.getSimpleName(), "Bluetooth stop receiver onReceive called on %s", this);
    // While the checker reports Bluetooth disabled, every action is dropped, including the
    // adapter-off broadcast.
    if (stateChecker.isEnabled()) {

      String action = intent.getAction();
      if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device.getAddress();
        // The disconnect callback carries the address of the device that dropped; the connect
        // callback in the next branch carries none.
        if (isAutostartDevice(address))
          listener.onDeviceDisconnected(address);
      } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device.getAddress();
        if (isAutostartDevice(address))
          listener.onDeviceConnected();
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // A missing state extra reads as 0, which is not STATE_OFF, so it produces no callback;
        // turning-on, on and turning-off states are ignored as well.
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF)
          listener.onBluetoothOff();
      }
    }
  }

  /**
   * True only when the store holds an entry for the address and that entry is enabled; an unknown
   * address gives false.
   */
  private boolean isAutostartDevice(String address) {
    BluetoothAutostartDeviceWithName device = deviceStore.find(address);
    return device != null && device.getEnabled();
  }
}
