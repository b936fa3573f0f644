/*
 * Supplies TileRequestProvider objects by pulling one value from each of seven providers and
 * passing them to its constructor on every get() call. create() and the private constructor only
 * store the providers, so no dependency is resolved until get(). Each call builds a new
 * TileRequestProvider, and whether its dependencies are shared depends on the scope of each
 * provider.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.RoamingListener;
import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapWorker;
import com.welrira.services.map.TileRequestProvider;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.model.PercentModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesMapFactory implements Factory<TileRequestProvider> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  private final Provider<DefaultSettingsStore> settingsProvider;
  private final Provider<RoamingListener> roamingListenerProvider;
  private final Provider<MapWorker> mapWorkerProvider;
  /**
   * Two providers share the DiskTileCache type, so only their position tells them apart: this one
   * feeds the fifth constructor argument and otherTileCacheProvider the sixth.
   */
  private final Provider<DiskTileCache> tileCacheProvider;
  private final Provider<DiskTileCache> otherTileCacheProvider;
  private final Provider<PercentModel> percentModelProvider;

  @Override
  public final TileRequestProvider get() {
    // Java evaluates arguments left to right, so the providers are queried in field order; a
    // provider that throws stops the build before later providers run.
    return Preconditions.checkNotNull(
        new TileRequestProvider(contextProvider.get(), settingsProvider.get(), roamingListenerProvider.get(), mapWorkerProvider.get(), tileCacheProvider.get(), otherTileCacheProvider.get(), percentModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesMapFactory(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<RoamingListener> roamingListenerProvider, Provider<MapWorker> mapWorkerProvider, Provider<DiskTileCache> tileCacheProvider, Provider<DiskTileCache> otherTileCacheProvider, Provider<PercentModel> percentModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.roamingListenerProvider = roamingListenerProvider;
    this.mapWorkerProvider = mapWorkerProvider;
    this.tileCacheProvider = tileCacheProvider;
    this.otherTileCacheProvider = otherTileCacheProvider;
    this.percentModelProvider = percentModelProvider;
  }

  /**
   * Swapping the two DiskTileCache arguments here still compiles but sends each cache to the other
   * constructor slot.
   */
  public static ProvidesMapFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<DefaultSettingsStore> settingsProvider, Provider<RoamingListener> roamingListenerProvider, Provider<MapWorker> mapWorkerProvider, Provider<DiskTileCache> tileCacheProvider, Provider<DiskTileCache> otherTileCacheProvider, Provider<PercentModel> percentModelProvider) {
    return new ProvidesMapFactory(module, contextProvider, settingsProvider, roamingListenerProvider, mapWorkerProvider, tileCacheProvider, otherTileCacheProvider, percentModelProvider);
  }
}
