package com.welrira.services;

import android.content.Context;

import com.welrira.configuration.IconSizeProvider;
import com.welrira.places.PlaceCategoryIconStore;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.SettingsManager;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.utils.hints.HintsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Aggregates seven core dependencies into one NavigationService, including settings, icon sizing, display
 * profile, hints and layered map data.
 */
public final class CoreBundleFactory implements Factory {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<IconSizeProvider> configProvider;

  private final Provider<PlaceCategoryIconStore> displayProfileProvider;

  private final Provider<HintsFactory> hintsProvider;

  private final Provider<LayeredMapData> layeredMapDataProvider;

  private final Provider<DefaultSettingsStore> settingsProvider;

  @Override
  public final Object get() {
    // The HintsFactory here can come from ProvideHintsFactory, which itself needs a DrawableFactory
    // built from PlaceCategoryIconStore. That makes PlaceCategoryIconStore a shared upstream dependency.
    // configProvider carries the IconSizeProvider, and settingsProvider the DefaultSettingsStore, distinct
    // from settingsManagerProvider. Argument order must track the NavigationService constructor exactly.
    return Preconditions.checkNotNull(new NavigationService(contextProvider.get(), settingsManagerProvider.get(), configProvider.get(), displayProfileProvider.get(), hintsProvider.get(), layeredMapDataProvider.get(), settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private CoreBundleFactory(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider, Provider<IconSizeProvider> configProvider, Provider<PlaceCategoryIconStore> displayProfileProvider, Provider<HintsFactory> hintsProvider, Provider<LayeredMapData> layeredMapDataProvider, Provider<DefaultSettingsStore> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.configProvider = configProvider;
    this.displayProfileProvider = displayProfileProvider;
    this.hintsProvider = hintsProvider;
    this.layeredMapDataProvider = layeredMapDataProvider;
    this.settingsProvider = settingsProvider;
  }

  public static CoreBundleFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<SettingsManager> settingsManagerProvider, Provider<IconSizeProvider> configProvider, Provider<PlaceCategoryIconStore> displayProfileProvider, Provider<HintsFactory> hintsProvider, Provider<LayeredMapData> layeredMapDataProvider, Provider<DefaultSettingsStore> settingsProvider) {
    return new CoreBundleFactory(module, contextProvider, settingsManagerProvider, configProvider, displayProfileProvider, hintsProvider, layeredMapDataProvider, settingsProvider);
  }
}
