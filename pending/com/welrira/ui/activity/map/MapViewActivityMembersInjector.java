package com.welrira.ui.activity.map;

import com.welrira.analytics.tracking.core.AnalyticsTracker;
import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector that sets the analytics tracker on MapViewActivity.
 */
public final class MapViewActivityMembersInjector implements MembersInjector<MapViewActivity> {
  /**
   * Never assigned in this class, so injectMembers needs it set before use.
   */
  private Provider<AnalyticsTracker> analyticsTrackerProvider;

  @Override
  public final void injectMembers(MapViewActivity instance) {
    instance.analyticsTracker = analyticsTrackerProvider.get();
  }

  public static void injectDependency(MapViewActivity instance, AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }
}
