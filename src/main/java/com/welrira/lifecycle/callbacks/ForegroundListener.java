/*
 * Receives true when the app goes to the background and false when it comes back.
 */
package com.welrira.lifecycle.callbacks;

public interface ForegroundListener {

  void onVisibilityChanged(boolean isInBackground);
}
