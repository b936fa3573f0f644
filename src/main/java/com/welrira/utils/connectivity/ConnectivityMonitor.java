/*
 * Reports Wi-Fi and mobile connectivity from the system connectivity and Wi-Fi services and passes
 * change events to registered StateListener objects. The constructor registers a
 * ConnectivityReceiver for each of its actions. Its callbacks reach onNetworkChanged and then
 * notifyListeners, and setWifiEnabled notifies as well. Calling unregister detaches the receiver
 * from the context and also drops every listener.
 */
package com.welrira.utils.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.welrira.net.protocol.objects.ClientConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectivityMonitor implements ConnectivityReceiver.ConnectivityListener, WiFiStatus {

  private static final String TAG = ConnectivityMonitor.class.getSimpleName();
  private final ConnectivityManager connectivityManager;
  private final ConnectivityReceiver receiver;
  private final Context context;
  private final WifiManager wifiManager;

  private List<StateListener> listeners = new ArrayList<StateListener>();

  public ConnectivityMonitor(Context ctx) {
    context = ctx;
    connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    receiver = new ConnectivityReceiver(this);
    synchronized(receiver) {
      // Uses one IntentFilter per action, so the same receiver is registered twice on the context
      // and hears both Wi-Fi state broadcasts and connectivity broadcasts.
      for(String action : ConnectivityReceiver.getActions()) {
        ctx.registerReceiver(receiver, new IntentFilter(action));
      }
    }
  }

  public static ClientConnectionType getActiveConnectionType(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (networkInfo == null) {
      return null;
    }

    // Only TYPE_WIFI maps to WIFI. Every other active network type is reported as MOBILE, and
    // having no active network gives null.
    switch (networkInfo.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        return ClientConnectionType.WIFI;
    }
    return ClientConnectionType.MOBILE;
  }

  @Override
  public final boolean isWifiEnabled() {
    return wifiManager != null ? wifiManager.isWifiEnabled() : false;
  }

  @Override
  public final boolean isWifiConnected() {
    if(connectivityManager != null) {
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return wifiInfo != null && wifiInfo.isConnected();
    }
    return false;
  }

  @Override
  public final boolean isMobileConnected() {
    if(connectivityManager != null) {
      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      return mobileInfo != null && mobileInfo.isConnected();
    }
    return false;
  }

  @Override
  public final boolean setWifiEnabled(boolean enable) {
    if(wifiManager != null) {
      // The finally block notifies listeners after the toggle request, even when setWifiEnabled
      // throws.
      try {
        return wifiManager.setWifiEnabled(enable);
      } finally {
        notifyListeners();
      }
    }
    return false;
  }

  @Override
  public final void unregister() {
    if(receiver != null) {
      synchronized(receiver) {
        if(receiver != null) {
          context.unregisterReceiver(receiver);
        }
        listeners.clear();
      }
    }
  }

  @Override
  public final void addListener(StateListener listener) {
    listeners.add(listener);
  }

  @Override
  public final void removeListener(StateListener listener) {
    listeners.remove(listener);
  }

  /**
   * With no Wi-Fi service, both this method and isWifiEnabled return false.
   */
  @Override
  public final boolean isWifiDisabled() {
    return wifiManager != null && !wifiManager.isWifiEnabled();
  }

  @Override
  public final void removeLastListener() {
    // Removes the most recently added listener and does nothing when none are registered.
    if(listeners.size() > 0) {
      listeners.remove(listeners.size() - 1);
    }
  }

  private void notifyListeners() {
    List<StateListener> listenersList = Collections.unmodifiableList(listeners);
    // Copying to an array first lets a listener add or remove listeners from inside onStateChanged
    // without disturbing this loop.
    StateListener[] listenersArray = listenersList.toArray(new StateListener[listenersList.size()]);
    for(StateListener l : listenersArray) {
      l.onStateChanged(this);
    }
  }

  @Override
  public final void onNetworkChanged() {
    notifyListeners();
  }
}
