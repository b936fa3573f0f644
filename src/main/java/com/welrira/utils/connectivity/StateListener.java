/*
 * Callback for connectivity changes that receives the Wi-Fi status source that fired.
 */
package com.welrira.utils.connectivity;

public interface StateListener {

  void onStateChanged(WiFiStatus wiFiState);

}
