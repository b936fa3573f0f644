/*
 * Activity lifecycle callbacks that also report background state and accept visibility listeners.
 */
package com.welrira.lifecycle.callbacks;

import android.app.Application;

public interface ForegroundCallbacks extends Application.ActivityLifecycleCallbacks {

  void addListener(ForegroundListener listener);

  boolean isInBackground();
}
