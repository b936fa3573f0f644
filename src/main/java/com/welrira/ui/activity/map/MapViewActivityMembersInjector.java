/*
 * Dagger members injector that fills MapViewActivity's analyticsTracker field, either from the
 * provider, calling get() on every injection, or directly through the static method.
 */
package com.welrira.ui.activity.map;

import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapViewActivityMembersInjector implements MembersInjector<MapViewActivity> {
  private Provider<ActiveStateToggle> analyticsTrackerProvider;

  public MapViewActivityMembersInjector(Provider<ActiveStateToggle> analyticsTrackerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public final void injectMembers(MapViewActivity instance) {
    instance.analyticsTracker = analyticsTrackerProvider.get();
  }

  /**
   * Sets the field from a given instance without using the provider.
   */
  public static void injectDependency(MapViewActivity instance, ActiveStateToggle analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }
}
