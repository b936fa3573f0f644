/*
 * A Dagger factory that wraps the LayeredMapData from its provider in a new DefaultModel on each
 * get call.
 */
package com.welrira.services;

import com.welrira.datamodel.geometry.DefaultModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideDataModelAdapterFactory implements Factory
{
  private final ServiceModule module;
  private final Provider<LayeredMapData> provider;

  public final Object get()
  {
    // The provider is asked for its value on each call, so each model wraps whatever
    // LayeredMapData the provider returns at that moment.
    return Preconditions.checkNotNull(new DefaultModel(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideDataModelAdapterFactory(ServiceModule paramServiceModule, Provider<LayeredMapData> paramProvider)
  {
    this.module = paramServiceModule;
    this.provider = paramProvider;
  }

  public static ProvideDataModelAdapterFactory create(ServiceModule paramServiceModule, Provider<LayeredMapData> paramProvider)
  {
    return new ProvideDataModelAdapterFactory(paramServiceModule, paramProvider);
  }
}
