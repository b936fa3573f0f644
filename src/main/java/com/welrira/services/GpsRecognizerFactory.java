/*
 * Creates a new GpsBasedActivityRecognizer with no arguments whenever get() runs. Nothing is
 * cached here, so two get() calls give two separate recognizers.
 */
package com.welrira.services;

import com.welrira.services.useractivity.GpsBasedActivityRecognizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GpsRecognizerFactory implements Factory {
  private final ServiceModule module;

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(new GpsBasedActivityRecognizer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private GpsRecognizerFactory(ServiceModule module) {
    this.module = module;
  }

  public static GpsRecognizerFactory create(ServiceModule module) {
    return new GpsRecognizerFactory(module);
  }
}
