/*
 * A Dagger factory that builds a new DataAllowanceFilter from a RoamingListener and a Clock on
 * each get call.
 */
package com.welrira.services;

import com.welrira.Clock;
import com.welrira.services.core.RoamingListener;
import com.welrira.tilerender.DataAllowanceFilter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideDataModelFactory implements Factory
{
  private final ServiceModule module;
  private final Provider<RoamingListener> walletProvider;
  private final Provider<Clock> accountProvider;

  public final Object get()
  {
    // walletProvider supplies the RoamingListener and accountProvider supplies the Clock. They are
    // passed in that order, which is the argument order of the DataAllowanceFilter constructor.
    return Preconditions.checkNotNull(new DataAllowanceFilter(this.walletProvider.get(), this.accountProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideDataModelFactory(ServiceModule paramServiceModule, Provider<RoamingListener> paramProvider, Provider<Clock> paramProvider1)
  {
    this.module = paramServiceModule;
    this.walletProvider = paramProvider;
    this.accountProvider = paramProvider1;
  }

  public static ProvideDataModelFactory create(ServiceModule paramServiceModule, Provider<RoamingListener> paramProvider, Provider<Clock> paramProvider1)
  {
    return new ProvideDataModelFactory(paramServiceModule, paramProvider, paramProvider1);
  }
}
