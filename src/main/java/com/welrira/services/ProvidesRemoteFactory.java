/*
 * Supplies ServerConnectionManager objects by fetching one value from each of five providers and
 * passing them, in field order, to a new ServerConnectionManager on every get() call. The factory
 * is built through create(), which just stores the providers, so dependency lookup waits until
 * get(). Nothing is cached: two get() calls build two managers, though they may share dependencies
 * if the providers return the same instances.
 */
package com.welrira.services;

import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.remote.ConnectionDependencies;
import com.welrira.services.remote.ConnectionHost;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.services.remote.ServerConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesRemoteFactory implements Factory<ServerConnectionManager> {
  private final ServiceModule module;
  private final Provider<ServerCallbacks> serverCallbacksProvider;
  private final Provider<ConnectionHost> connectionHostProvider;
  private final Provider<EventLogger> logsProvider;
  private final Provider<NamesProvider> namesProviderProvider;
  private final Provider<ConnectionDependencies> connectionDependenciesProvider;

  @Override
  public final ServerConnectionManager get() {
    // Argument order matches the constructor: callbacks, host, logger, names, then connection
    // dependencies; each provider is asked once per call, and one that throws aborts construction
    // before the later ones run.
    return Preconditions.checkNotNull(
        new ServerConnectionManager(serverCallbacksProvider.get(), connectionHostProvider.get(), logsProvider.get(), namesProviderProvider.get(), connectionDependenciesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvidesRemoteFactory(ServiceModule module, Provider<ServerCallbacks> serverCallbacksProvider, Provider<ConnectionHost> connectionHostProvider, Provider<EventLogger> logsProvider, Provider<NamesProvider> namesProviderProvider, Provider<ConnectionDependencies> connectionDependenciesProvider) {
    this.module = module;
    this.serverCallbacksProvider = serverCallbacksProvider;
    this.connectionHostProvider = connectionHostProvider;
    this.logsProvider = logsProvider;
    this.namesProviderProvider = namesProviderProvider;
    this.connectionDependenciesProvider = connectionDependenciesProvider;
  }

  /**
   * Every provider passed here must be non-null for get() to work, since get() calls get() on each
   * one without a check.
   */
  public static ProvidesRemoteFactory create(ServiceModule module, Provider<ServerCallbacks> serverCallbacksProvider, Provider<ConnectionHost> connectionHostProvider, Provider<EventLogger> logsProvider, Provider<NamesProvider> namesProviderProvider, Provider<ConnectionDependencies> connectionDependenciesProvider) {
    return new ProvidesRemoteFactory(module, serverCallbacksProvider, connectionHostProvider, logsProvider, namesProviderProvider, connectionDependenciesProvider);
  }
}
