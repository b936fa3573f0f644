/*
 * Dagger factory that builds a MapStore and returns it as the MapController binding. create()
 * stores the module and three providers; get() resolves the default settings store, the
 * DiskTileCache and the MapItemFilter in that order and passes them to a new MapStore on every
 * call.
 */
package com.welrira.services;

import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapItemFilter;
import com.welrira.services.map.MapStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.j.contracts.MapController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds MapController to a new MapStore built from settings, tile cache and item filter on every
 * call.
 */
public final class ProvideMapControllerFactory implements Factory<MapController> {
  private final ServiceModule module;
  /**
   * Resolved first in get(), so if this provider throws, the cache and the filter are never
   * requested.
   */
  private final Provider<DefaultSettingsStore> settingsProvider;
  /**
   * If this provider is an unscoped ProvideDiskTileCacheFactory, every MapStore gets its own newly
   * built cache.
   */
  private final Provider<DiskTileCache> tileCacheProvider;
  private final Provider<MapItemFilter> mapItemFilterProvider;

  @Override
  public final MapController get() {
    // The tile cache comes from the injected DiskTileCache binding. Whether it is the same cache
    // the map tile requests use depends on how that binding is scoped.
    return Preconditions.checkNotNull(
        new MapStore(settingsProvider.get(), tileCacheProvider.get(), mapItemFilterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only create() calls this, passing its arguments through unchanged.
   */
  private ProvideMapControllerFactory(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<DiskTileCache> tileCacheProvider, Provider<MapItemFilter> mapItemFilterProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.tileCacheProvider = tileCacheProvider;
    this.mapItemFilterProvider = mapItemFilterProvider;
  }

  /**
   * The module is retained but plays no role. The providers are passed in the same order the
   * MapStore constructor takes them.
   */
  public static ProvideMapControllerFactory create(ServiceModule module, Provider<DefaultSettingsStore> settingsProvider, Provider<DiskTileCache> tileCacheProvider, Provider<MapItemFilter> mapItemFilterProvider) {
    return new ProvideMapControllerFactory(module, settingsProvider, tileCacheProvider, mapItemFilterProvider);
  }
}
