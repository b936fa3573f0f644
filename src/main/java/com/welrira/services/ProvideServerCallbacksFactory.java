/*
 * Supplies the ServerCallbacks binding by building a new GcmRegistrar on every get(), so a caller
 * that needs one shared instance must keep it itself. create fixes the module and the seven
 * providers when the factory is built. get() resolves each provider only at call time, so the
 * scoping of each provider decides whether its value is shared between registrars.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.Clock;
import com.welrira.services.context.GcmRegistrar;
import com.welrira.services.core.ClientInfoProvider;
import com.welrira.services.core.CustomFeatures;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.core.providers.PackageProvider;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory exposing a GcmRegistrar as ServerCallbacks, built from seven injected
 * dependencies.
 */
public final class ProvideServerCallbacksFactory
  implements Factory
{
  private final ServiceModule module;
  /**
   * The providers are stored as given and dereferenced only in get(), so the factory can exist
   * before any of its dependencies have been created.
   */
  private final Provider<Context> contextProvider;
  private final Provider<ClientInfoProvider> coreServiceProvider;
  private final Provider<Clock> clockProvider;
  /**
   * Two providers of different store types sit next to each other here, and get() passes their
   * values positionally into GcmRegistrar.
   */
  private final Provider<RegistrationStore> registrationProvider;
  private final Provider<CustomFeatures> coreServices2Provider;
  private final Provider<DefaultSettingsStore> settingsProvider;
  private final Provider<PackageProvider> packageProvider;

  @Override
  public final Object get()
  {
    // Seven providers are read in constructor order; swapping two arguments of the same type would
    // compile but wire wrongly.
    ServerCallbacks serverCallbacks = new GcmRegistrar(this.contextProvider.get(), this.coreServiceProvider.get(), this.clockProvider.get(), this.registrationProvider.get(), this.coreServices2Provider.get(), this.settingsProvider.get(), this.packageProvider.get());
    // Kept for the non-@Nullable contract even though a constructor cannot return null.
    return Preconditions.checkNotNull(serverCallbacks, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private, so construction goes through create; it only records references and never calls a
   * provider, so a null provider fails only on the first get().
   */
  private ProvideServerCallbacksFactory(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<ClientInfoProvider> coreServiceProvider, Provider<Clock> clockProvider, Provider<RegistrationStore> registrationProvider, Provider<CustomFeatures> coreServices2Provider, Provider<DefaultSettingsStore> settingsProvider, Provider<PackageProvider> packageProvider)
  {
    this.module = serviceModule;
    this.contextProvider = contextProvider;
    this.coreServiceProvider = coreServiceProvider;
    this.clockProvider = clockProvider;
    this.registrationProvider = registrationProvider;
    this.coreServices2Provider = coreServices2Provider;
    this.settingsProvider = settingsProvider;
    this.packageProvider = packageProvider;
  }

  /**
   * Each call makes a separate factory, and every factory builds its own registrars, so two
   * factories over the same providers never share a GcmRegistrar.
   */
  public static ProvideServerCallbacksFactory create(ServiceModule serviceModule, Provider<Context> contextProvider, Provider<ClientInfoProvider> coreServiceProvider, Provider<Clock> clockProvider, Provider<RegistrationStore> registrationProvider, Provider<CustomFeatures> coreServices2Provider, Provider<DefaultSettingsStore> settingsProvider, Provider<PackageProvider> packageProvider)
  {
    return new ProvideServerCallbacksFactory(serviceModule, contextProvider, coreServiceProvider, clockProvider, registrationProvider, coreServices2Provider, settingsProvider, packageProvider);
  }
}
