package com.welrira.ui.activity.map;

import com.welrira.lifecycle.callbacks.ActiveStateToggle;
import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector that sets the analytics tracker on MapViewActivity.
 */
public final class MapViewActivityMembersInjector implements MembersInjector<MapViewActivity> {
  /**
   * Never assigned in this class, so injectMembers needs it set before use.
   */
  private Provider<ActiveStateToggle> analyticsTrackerProvider;

  @Override
  public final void injectMembers(MapViewActivity instance) {
    instance.analyticsTracker = analyticsTrackerProvider.get();
  }

  public static void injectDependency(MapViewActivity instance, ActiveStateToggle analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }
}
