/*
 * Holds one active flag, false until activate is called. activate and deactivate write the flag,
 * and isActive reads it, under the same instance lock.
 */
package com.welrira.lifecycle;

import com.welrira.lifecycle.callbacks.ActiveStateToggle;

import java.util.Map;
import java.util.WeakHashMap;

public class LifecycleFlag implements ActiveStateToggle {

  private static final String tag = LifecycleFlag.class.getSimpleName();

  private final Map<Object, Object> listeners = new WeakHashMap<>();

  private boolean active;

  @Override
  public final void deactivate() {
    setActive(false);
  }

  @Override
  public final void activate() {
    setActive(true);
  }

  @Override
  public final synchronized boolean isActive() {
    return active;
  }

  private void setActive(boolean active) {
    Map<Object, Object> listenersCopy;
    synchronized (this) {
      // Written inside the lock so that a concurrent isActive sees either the old value or the new
      // one, never a stale cached copy.
      this.active = active;
      listenersCopy = listeners;
    }

    for (Object listener : listenersCopy.keySet()) {
    }
  }
}
