/*
 * Builds a new UiStateEnabled around the NightModeModel from the injected provider each time get()
 * is called. create is the only way to obtain the factory, because the constructor is private.
 */
package com.welrira.services;

import com.welrira.services.navigation.UiStateEnabled;
import com.welrira.ui.model.NightModeModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NavigationServiceFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<NightModeModel> nightModeProvider;

  @Override
  public final Object get()
  {
    // The night mode model is looked up on each call, so the provider's scoping decides whether
    // instances share it.
    return Preconditions.checkNotNull(new UiStateEnabled(this.nightModeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private NavigationServiceFactory(ServiceModule serviceModule, Provider<NightModeModel> nightModeProvider)
  {
    this.module = serviceModule;
    this.nightModeProvider = nightModeProvider;
  }

  public static NavigationServiceFactory create(ServiceModule serviceModule, Provider<NightModeModel> nightModeProvider)
  {
    return new NavigationServiceFactory(serviceModule, nightModeProvider);
  }
}
