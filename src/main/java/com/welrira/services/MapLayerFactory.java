/*
 * Builds a new DiskTileCache on each get() call from the injected Context, a KeyFilter and a
 * Clock.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.Clock;
import com.welrira.datamodel.KeyFilter;
import com.welrira.services.map.DiskTileCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapLayerFactory implements Factory<DiskTileCache> {
   private final Provider<Context> context;
   private final Provider<KeyFilter> dataStore;
   private final ServiceModule module;
   /**
    * Supplies the Clock that becomes the cache's fourth constructor argument.
    */
   private final Provider<Clock> profile;

   private MapLayerFactory(ServiceModule module, Provider<Context> context, Provider<KeyFilter> dataStore, Provider<Clock> profile) {
      this.module = module;
      this.context = context;
      this.dataStore = dataStore;
      this.profile = profile;
   }

   @Override
   public final DiskTileCache get() {
      // The second constructor argument is fixed at false for every cache built here, so this
      // binding can only produce caches with that flag off.
      return Preconditions.checkNotNull(new DiskTileCache(this.context.get(), false, this.dataStore.get(), this.profile.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static MapLayerFactory create(ServiceModule module, Provider<Context> context, Provider<KeyFilter> dataStore, Provider<Clock> profile) {
      return new MapLayerFactory(module, context, dataStore, profile);
   }
}
