/*
 * Dagger factory that constructs a ServerListProvider and returns it under the NamesProvider type.
 * Five providers, for default settings, app info, roaming listener, registration store and event
 * logger, are captured by create() and stored by the private constructor; get() then resolves each
 * of them once, in field order, and passes the results to the ServerListProvider constructor in
 * the same order.
 */
package com.welrira.services;

import com.welrira.services.core.RegistrationStore;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.ServerListProvider;
import com.welrira.services.core.providers.AppInfo;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.settings.DefaultSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds NamesProvider to a ServerListProvider built from settings, app info, roaming listener,
 * registration store and logger. A new instance is made on each call unless an outer scope caches
 * it.
 */
public final class ProvideNamesProviderFactory implements Factory<NamesProvider> {
  private final ServiceModule module;
  private final Provider<DefaultSettingsStore> settingsProvider;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<RoamingListener> roamingListenerProvider;
  private final Provider<RegistrationStore> registrationStoreProvider;
  /**
   * Supplies the EventLogger, the last argument to ServerListProvider.
   */
  private final Provider<EventLogger> logsProvider;

  /**
   * If a provider throws, the ones after it in the argument list are not called; for example, a
   * failing roaming listener provider means neither the registration store nor the logger is
   * resolved.
   */
  @Override
  public final NamesProvider get() {
    // The five providers are resolved in this fixed order. If any of them returns null, the
    // failure happens inside the ServerListProvider constructor rather than in this check.
    return Preconditions.checkNotNull(
        new ServerListProvider(settingsProvider.get(), appInfoProvider.get(), roamingListenerProvider.get(), registrationStoreProvider.get(), logsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each field's Provider type argument lets the compiler reject a provider landing in the wrong
   * field.
   */
  private ProvideNamesProviderFactory(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<AppInfo> appInfoProvider, Provider<RoamingListener> roamingListenerProvider, Provider<RegistrationStore> registrationStoreProvider, Provider<EventLogger> logsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.appInfoProvider = appInfoProvider;
    this.roamingListenerProvider = roamingListenerProvider;
    this.registrationStoreProvider = registrationStoreProvider;
    this.logsProvider = logsProvider;
  }

  /**
   * The module is kept only as a field and plays no part in the output.
   */
  public static ProvideNamesProviderFactory create(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<AppInfo> appInfoProvider, Provider<RoamingListener> roamingListenerProvider, Provider<RegistrationStore> registrationStoreProvider, Provider<EventLogger> logsProvider) {
    return new ProvideNamesProviderFactory(module, settingsProvider, appInfoProvider, roamingListenerProvider, registrationStoreProvider, logsProvider);
  }
}
