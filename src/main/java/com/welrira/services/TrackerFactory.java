/*
 * Supplies the Callback binding as a GlCapabilityChecker built from a Context and a
 * TrackerBuilder. Both are resolved from providers when get() is called, and a new checker is
 * created for each call.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.tracker.TrackerBuilder;
import com.welrira.ui.glmap.GlCapabilityChecker;
import com.welrira.ui.measure.Callback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<TrackerBuilder> trackerProvider;

  @Override
  public final Object get() {
    // The checker is returned under the Callback type, so consumers see only that type. The
    // context is resolved before the tracker builder.
    return (Callback) Preconditions.checkNotNull(new GlCapabilityChecker(contextProvider.get(), trackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private TrackerFactory(ServiceModule module, Provider<Context> contextProvider, Provider<TrackerBuilder> trackerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.trackerProvider = trackerProvider;
  }

  public static TrackerFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<TrackerBuilder> trackerProvider) {
    return new TrackerFactory(module, contextProvider, trackerProvider);
  }
}
