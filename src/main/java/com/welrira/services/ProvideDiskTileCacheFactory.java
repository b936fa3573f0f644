/*
 * Dagger factory for DiskTileCache. create() stores the module and three providers, and each get()
 * resolves the Context, the KeyFilter and the Clock in that order and builds a new cache around
 * them.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.Clock;
import com.welrira.datamodel.KeyFilter;
import com.welrira.services.map.DiskTileCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a DiskTileCache from context, key filter and clock. The second constructor argument is
 * always the literal true, so every cache from this factory gets that flag.
 */
public final class ProvideDiskTileCacheFactory implements Factory<DiskTileCache> {
  private final ServiceModule module;
  private final Provider<Context> contextProvider;
  /**
   * Supplies the KeyFilter that becomes the cache's third constructor argument.
   */
  private final Provider<KeyFilter> datamodelProvider;
  private final Provider<Clock> clockProvider;

  @Override
  public final DiskTileCache get() {
    // Each call returns a separate DiskTileCache object, so consumers share one only if an outer
    // scope caches this binding.
    return Preconditions.checkNotNull(
        new DiskTileCache(contextProvider.get(), true, datamodelProvider.get(), clockProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Reached only through create().
   */
  private ProvideDiskTileCacheFactory(ServiceModule module, Provider<Context> contextProvider, Provider<KeyFilter> datamodelProvider, Provider<Clock> clockProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.datamodelProvider = datamodelProvider;
    this.clockProvider = clockProvider;
  }

  /**
   * The module is stored but unused. The three providers are passed in constructor order.
   */
  public static ProvideDiskTileCacheFactory create(ServiceModule module, Provider<Context> contextProvider, Provider<KeyFilter> datamodelProvider, Provider<Clock> clockProvider) {
    return new ProvideDiskTileCacheFactory(module, contextProvider, datamodelProvider, clockProvider);
  }
}
