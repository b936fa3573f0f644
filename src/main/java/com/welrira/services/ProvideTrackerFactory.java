/*
 * A Dagger factory that builds a new EventHitBuilder from the Application on each get call.
 */
package com.welrira.services;

import com.welrira.Application;
import com.welrira.services.tracker.EventHitBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideTrackerFactory implements Factory
{
  private final ServiceModule module;
  private final Provider<Application> applicationProvider;

  public final Object get()
  {
    // The Application comes from the provider on each call, and the result is checked for null
    // before it is returned.
    return Preconditions.checkNotNull(new EventHitBuilder(this.applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideTrackerFactory(ServiceModule paramServiceModule, Provider<Application> paramProvider)
  {
    this.module = paramServiceModule;
    this.applicationProvider = paramProvider;
  }

  public static ProvideTrackerFactory create(ServiceModule paramServiceModule, Provider<Application> paramProvider)
  {
    return new ProvideTrackerFactory(paramServiceModule, paramProvider);
  }
}
