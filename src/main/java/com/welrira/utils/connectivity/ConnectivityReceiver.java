/*
 * Forwards Wi-Fi state and connectivity change broadcasts to a single ConnectivityListener and
 * logs each construction and delivery. getActions lists the two actions it handles, and
 * ConnectivityMonitor uses that list to register it.
 */
package com.welrira.utils.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

public final class ConnectivityReceiver extends BroadcastReceiver {

  private final ConnectivityListener listener;

  public ConnectivityReceiver(ConnectivityListener listener) {
    ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting",
        "ConnectivityBroadcastReceiver constructor called %s", this);
    this.listener = listener;
  }

  @Override
  public final void onReceive(Context ctx, Intent intent) {
    ClientEventLogger.getInstance().log(LogCategory.SYSTEM, "Broadcasting",
        "ConnectivityBroadcastReceiver onReceive called %s", this);
    String action = intent.getAction();
    // Both actions trigger the same callback. An intent with any other action is logged but not
    // forwarded.
    if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
      listener.onNetworkChanged();
    } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      listener.onNetworkChanged();
    }
  }

  public static String[] getActions() {
    // A new array is built on each call, so callers may modify it freely.
    return new String[] { WifiManager.WIFI_STATE_CHANGED_ACTION, ConnectivityManager.CONNECTIVITY_ACTION };
  }

  public interface ConnectivityListener {
    void onNetworkChanged();
  }

}
