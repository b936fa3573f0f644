/*
 * Assembles a ClientInfoProviderImpl, returned as a ClientInfoProvider, from eight injected
 * dependencies: persistent settings, packages, navigation, city hints, app info, Context, mock
 * detection and roaming. create() captures the module and the providers in a fixed order, the
 * private constructor copies them into fields, and get() resolves every provider once, top to
 * bottom, before building a new implementation. Because the class implements the raw Factory type,
 * get() is declared to return Object, so callers receive the value without the compiler checking
 * its type.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.CityHintProvider;
import com.welrira.services.core.ClientInfoProvider;
import com.welrira.services.core.ClientInfoProviderImpl;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.core.providers.AppInfo;
import com.welrira.services.core.providers.PackageProvider;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.settings.PersistentSettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for ClientInfoProvider; each of the eight providers feeds one constructor argument of
 * ClientInfoProviderImpl.
 */
public final class ProvideCoreKeeperFactory
  implements Factory
{
  private final ServiceModule module;
  /**
   * Providers for the eight constructor arguments, listed in the same order get() queries them.
   */
  private final Provider<PersistentSettingsStore> settingsProvider;
  private final Provider<PackageProvider> packageProvider;
  private final Provider<NavigationService> navigationProvider;
  private final Provider<CityHintProvider> cityHintProvider;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<Context> contextProvider;
  private final Provider<MockDetector> mockDetectorProvider;
  private final Provider<RoamingListener> roamingProvider;

  /**
   * Each provider is called left to right before the constructor runs, so if, say, the navigation
   * provider throws, the city hint, app info, context, mock detector and roaming providers are
   * never asked.
   */
  @Override
  public final Object get()
  {
    
	// Arguments must stay in this order because several constructor parameters could be swapped
	// unnoticed if reordered. Each provider is queried once per get, so a new ClientInfoProviderImpl and
	// possibly new dependencies come back on every call.
	ClientInfoProvider coreService = new ClientInfoProviderImpl(this.settingsProvider.get(), 
			this.packageProvider.get(), 
			this.navigationProvider.get(), 
			this.cityHintProvider.get(), 
			this.appInfoProvider.get(), 
			this.contextProvider.get(), 
			this.mockDetectorProvider.get(), 
			this.roamingProvider.get());
	// Null is not expected from a constructor, but the check keeps the non-@Nullable contract
	// uniform with the other factories.
	return Preconditions.checkNotNull(coreService, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Private so instances are only made through create.
   */
  private ProvideCoreKeeperFactory(ServiceModule serviceModule, 
							  Provider<PersistentSettingsStore> settingsProvider, 
							  Provider<PackageProvider> packageProvider, 
							  Provider<NavigationService> navigationProvider, 
							  Provider<CityHintProvider> cityHintProvider, 
							  Provider<AppInfo> appInfoProvider, 
							  Provider<Context> contextProvider, 
							  Provider<MockDetector> mockDetectorProvider, 
							  Provider<RoamingListener> roamingProvider)
  {
    // The field types carry each Provider's type argument, so the compiler rejects assigning a
    // provider to the wrong field.
    this.module = serviceModule;
    this.settingsProvider = settingsProvider;
    this.packageProvider = packageProvider;
    this.navigationProvider = navigationProvider;
    this.cityHintProvider = cityHintProvider;
    this.appInfoProvider = appInfoProvider;
    this.contextProvider = contextProvider;
    this.mockDetectorProvider = mockDetectorProvider;
    this.roamingProvider = roamingProvider;
  }

  /**
   * Parameter order here must match the private constructor's order, or providers land in the
   * wrong fields.
   */
  public static ProvideCoreKeeperFactory create(ServiceModule serviceModule, Provider<PersistentSettingsStore> settingsProvider, Provider<PackageProvider> packageProvider, Provider<NavigationService> navigationProvider, Provider<CityHintProvider> cityHintProvider, Provider<AppInfo> appInfoProvider, Provider<Context> contextProvider, Provider<MockDetector> mockDetectorProvider, Provider<RoamingListener> roamingProvider)
  {
    // Creates a new factory on each call; factories made this way share dependencies only if the
    // same provider objects are passed in.
    return new ProvideCoreKeeperFactory(serviceModule, settingsProvider, packageProvider, navigationProvider, cityHintProvider, appInfoProvider, contextProvider, mockDetectorProvider, roamingProvider);
  }
}
