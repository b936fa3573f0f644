/*
 * Switch with on, off and query operations; LifecycleFlag implements it.
 */
package com.welrira.lifecycle.callbacks;

public interface ActiveStateToggle {

  void deactivate();

  void activate();

  boolean isActive();
}
