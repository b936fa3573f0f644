/*
 * Tracks whether any activity of the app is started by counting onActivityStarted calls against
 * onActivityStopped calls. Listeners hear only the edges: the first start after zero sends false,
 * and the stop that brings the count back to zero sends true. All counting and notification run
 * under the instance lock.
 */
package com.welrira.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.welrira.lifecycle.callbacks.ForegroundCallbacks;
import com.welrira.lifecycle.callbacks.ForegroundListener;

import java.util.Map;
import java.util.WeakHashMap;

public class ForegroundTracker implements ForegroundCallbacks {

  private static final String tag = ForegroundTracker.class.getSimpleName();

  /**
   * Weak keys, so registering does not keep a listener alive; the values are unused.
   */
  private final Map<ForegroundListener, Object> listeners = new WeakHashMap<>();

  // > 0 => App visible
  // 0 => App in background
  private int startedCount = 0;

  @Override
  public final synchronized void addListener(ForegroundListener listener) {
    listeners.put(listener, null);
  }

  @Override
  public final synchronized boolean isInBackground() {
    return startedCount == 0;
  }

  /**
   * Creation, resume, pause, save and destroy do not touch the count.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public synchronized void onActivityStarted(Activity activity) {
    // Listeners are told before the increment, so a listener that calls isInBackground during this
    // callback still sees true; the lock is reentrant, so that call does not block.
    if (startedCount == 0) {
      notifyListeners(false);
    }

    startedCount++;
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public synchronized void onActivityStopped(Activity activity) {  {
    startedCount--;

    // Only the drop to zero notifies: when activity B starts before A stops, the count goes 1, 2,
    // 1 and listeners hear nothing.
    if (startedCount == 0) {
      notifyListeners(true);
    }
  }}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  private synchronized void notifyListeners(boolean visibilityState) {
    for (ForegroundListener listener : listeners.keySet())
      listener.onVisibilityChanged(visibilityState);
  }
}
