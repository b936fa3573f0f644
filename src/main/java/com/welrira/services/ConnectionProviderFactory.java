/*
 * Wraps the Clock from the injected provider in a new ConfigHolder on every get() call and returns
 * it as an EmptyMarker.
 */
package com.welrira.services;

import com.welrira.Clock;
import com.welrira.tilerender.ConfigHolder;
import com.welrira.j.contracts.EmptyMarker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionProviderFactory
  implements Factory
{
  private final ServiceModule module;
  private final Provider<Clock> connectionProvider;

  @Override
  public final Object get()
  {
    // The Clock is fetched at call time rather than in create. The provider's scoping therefore
    // decides whether successive holders share one clock.
    EmptyMarker configHolder = new ConfigHolder(this.connectionProvider.get());
	return Preconditions.checkNotNull(configHolder, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ConnectionProviderFactory(ServiceModule serviceModule, Provider<Clock> connectionProvider)
  {
    this.module = serviceModule;
    this.connectionProvider = connectionProvider;
  }

  public static ConnectionProviderFactory create(ServiceModule serviceModule, Provider<Clock> connectionProvider)
  {
    return new ConnectionProviderFactory(serviceModule, connectionProvider);
  }
}
