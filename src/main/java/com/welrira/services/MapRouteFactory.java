/*
 * Provides the MapController binding as a new MapStore, one per get() call, built from the default
 * settings store and a DiskTileCache.
 */
package com.welrira.services;

import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.j.contracts.MapController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapRouteFactory implements Factory<MapController> {
   /**
    * The cache arrives through a provider, so its lifetime is set by the DiskTileCache binding,
    * not by this factory.
    */
   private final Provider<DiskTileCache> mapSource;
   private final ServiceModule module;
   private final Provider<DefaultSettingsStore> settings;

   private MapRouteFactory(ServiceModule module, Provider<DefaultSettingsStore> settings, Provider<DiskTileCache> mapSource) {
      this.module = module;
      this.settings = settings;
      this.mapSource = mapSource;
   }

   @Override
   public final MapController get() {
      // The third MapStore argument is always null from this factory, so MapStore has to accept
      // null there. The result is exposed only as a MapController.
      return (MapController) Preconditions.checkNotNull(new MapStore(this.settings.get(), this.mapSource.get(), null), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static MapRouteFactory create(ServiceModule module, Provider<DefaultSettingsStore> settings, Provider<DiskTileCache> mapSource) {
      return new MapRouteFactory(module, settings, mapSource);
   }
}
