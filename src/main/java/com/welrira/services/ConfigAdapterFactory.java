/*
 * Provides the GeometryHolder binding as a new TileRenderScheduler built around one
 * TileDependencies instance, fetched from its provider on each get() call. create() only stores
 * the provider.
 */
package com.welrira.services;

import com.welrira.tilerender.TileDependencies;
import com.welrira.tilerender.TileRenderScheduler;
import com.welrira.j.contracts.GeometryHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigAdapterFactory implements Factory<GeometryHolder> {
   private final Provider<TileDependencies> config;
   private final ServiceModule module;

   private ConfigAdapterFactory(ServiceModule module, Provider<TileDependencies> config) {
      this.module = module;
      this.config = config;
   }

   @Override
   public final GeometryHolder get() {
      // The scheduler is exposed only through the GeometryHolder interface, so users of this
      // binding cannot reach TileRenderScheduler's own methods without a cast.
      return (GeometryHolder)Preconditions.checkNotNull(new TileRenderScheduler(this.config.get()), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static ConfigAdapterFactory create(ServiceModule module, Provider<TileDependencies> config) {
      return new ConfigAdapterFactory(module, config);
   }
}
