/*
 * Supplies MovementActivityRecognizer objects by building a new one from a Context and an
 * IMovementDetector on each get() call, so every request for the binding gets a separate
 * recognizer. The providers are stored by create() and only queried inside get().
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.useractivity.MovementActivityRecognizer;
import com.welrira.services.useractivity.movementdetection.IMovementDetector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesUserActivityFactory implements Factory<MovementActivityRecognizer> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<IMovementDetector> movementDetectorProvider;

  @Override
  public final MovementActivityRecognizer get() {
    // The context provider is asked first, then the movement detector; because the object comes
    // from new, the null check passes whenever the constructor returns.
    return Preconditions.checkNotNull(
        new MovementActivityRecognizer(contextProvider.get(), movementDetectorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesUserActivityFactory(ServiceModule module, Provider<Context> contextProvider, Provider<IMovementDetector> movementDetectorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.movementDetectorProvider = movementDetectorProvider;
  }

  public static ProvidesUserActivityFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<IMovementDetector> movementDetectorProvider) {
    return new ProvidesUserActivityFactory(module, contextProvider, movementDetectorProvider);
  }
}
