/*
 * Dagger factory that assembles an ActivityTracker from a Context, an ActivityHistory and a
 * MovementActivityRecognizer, each pulled from its provider when get() runs. create stores the
 * providers once, and every get() call builds a new tracker. Whether trackers share a history or a
 * recognizer therefore depends on how those providers are scoped.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.useractivity.ActivityHistory;
import com.welrira.services.useractivity.ActivityTracker;
import com.welrira.services.useractivity.MovementActivityRecognizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserActivityFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ActivityHistory> historyProvider;
  private final Provider<MovementActivityRecognizer> movementProvider;

  @Override
  public final Object get()
  {
    // Providers are called in constructor order; a null result would make checkNotNull throw
    // NullPointerException with the message given.
    return Preconditions.checkNotNull(new ActivityTracker(this.contextProvider.get(), this.historyProvider.get(), this.movementProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private UserActivityFactory(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<ActivityHistory> historyProvider, Provider<MovementActivityRecognizer> movementProvider)
  {
    this.module = serviceModule;
    this.contextProvider = contextProvider;
    this.historyProvider = historyProvider;
    this.movementProvider = movementProvider;
  }

  public static UserActivityFactory create(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<ActivityHistory> historyProvider, Provider<MovementActivityRecognizer> movementProvider)
  {
    return new UserActivityFactory(serviceModule, contextProvider, historyProvider, movementProvider);
  }
}
