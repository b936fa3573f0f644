/*
 * Connectivity contract for Wi-Fi and mobile data: state queries, a Wi-Fi switch, and a listener
 * list managed by addListener, removeListener, removeLastListener and unregister. How changes are
 * detected is left to the implementation.
 */
package com.welrira.utils.connectivity;

/**
 * The Wi-Fi and mobile data state of the device, with a switch for Wi-Fi and listeners told
 * whenever it may have changed.
 */
public interface WiFiStatus {

  boolean isWifiEnabled();

  boolean isWifiConnected();

  boolean isMobileConnected();

  /**
   * Returns whether the switch was accepted.
   */
  boolean setWifiEnabled(boolean enable);

  /**
   * Stops watching connectivity and drops every listener.
   */
  void unregister();

  void addListener(StateListener listener);

  void removeListener(StateListener listener);

  /**
   * True only when Wi-Fi exists on the device and is switched off.
   */
  boolean isWifiDisabled();

  /**
   * Drops the most recently added listener.
   */
  void removeLastListener();
}
