/*
 * Supplies the RemoteCall binding by handing back whatever the NavigationService provider returns,
 * so NavigationService must be assignable to RemoteCall; no new object is made here.
 */
package com.welrira.services;

import com.welrira.jobs.RemoteCall;
import com.welrira.services.core.NavigationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesJobsFactory implements Factory<RemoteCall> {
  private final ServiceModule module;
  private final Provider<NavigationService> navigationServiceProvider;

  @Override
  public final RemoteCall get() {
    // Unlike the factories that call new, this check can fail: a null from the provider raises a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(navigationServiceProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesJobsFactory(ServiceModule module, Provider<NavigationService> navigationServiceProvider) {
    this.module = module;
    this.navigationServiceProvider = navigationServiceProvider;
  }

  public static ProvidesJobsFactory create(ServiceModule module, Provider<NavigationService> navigationServiceProvider) {
    return new ProvidesJobsFactory(module, navigationServiceProvider);
  }
}
