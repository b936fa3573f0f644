/*
 * Dagger factory for ConnectionDependencies. create stores four providers, and each get call
 * builds a new holder around those same providers without calling get on any of them.
 */
package com.welrira.services.remote;

import com.welrira.jobs.RemoteCall;
import com.welrira.legacy.LegacyMigration;
import com.welrira.services.core.providers.Refreshable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionDependenciesFactory implements Factory<ConnectionDependencies> {

	private final Provider<ServerCallbacks> callbacksProvider;
	private final Provider<RemoteCall> jobQueueProvider;
	private final Provider<LegacyMigration> legacyProvider;
	private final Provider<Refreshable> statsProvider;

	private ConnectionDependenciesFactory(
			Provider<ServerCallbacks> callbacksProvider,
			Provider<RemoteCall> jobQueueProvider,
			Provider<LegacyMigration> legacyProvider,
			Provider<Refreshable> statsProvider
	) {
		this.callbacksProvider = callbacksProvider;
		this.jobQueueProvider = jobQueueProvider;
		this.legacyProvider = legacyProvider;
		this.statsProvider = statsProvider;
	}


	@Override
	public final ConnectionDependencies get() {
		// The providers are passed on unresolved, so their values are fetched only when a
		// connection is created.
		return new ConnectionDependencies(callbacksProvider, jobQueueProvider, legacyProvider, statsProvider);
	}

	/**
	 * Static entry point, because the constructor is private.
	 */
	public static ConnectionDependenciesFactory create(
			Provider<ServerCallbacks> callbacksProvider,
			Provider<RemoteCall> jobQueueProvider,
			Provider<LegacyMigration> legacyProvider,
			Provider<Refreshable> statsProvider
	){
		return new ConnectionDependenciesFactory(callbacksProvider, jobQueueProvider, legacyProvider, statsProvider);
	}
}
