/*
 * Holds providers for the four collaborators of AuthorizedConnection. The connection manager calls
 * get on each of them every time it creates a connection.
 */
package com.welrira.services.remote;

import com.welrira.jobs.RemoteCall;
import com.welrira.legacy.LegacyMigration;
import com.welrira.services.core.providers.Refreshable;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ConnectionDependencies {
	/**
	 * The fields are package-private so that ServerConnectionManager can read the providers
	 * directly.
	 */
	final Provider<ServerCallbacks> callbacksProvider;
	final Provider<RemoteCall> jobQueueProvider;
	final Provider<LegacyMigration> legacyProvider;
	final Provider<Refreshable> statsProvider;

	@Inject
	public ConnectionDependencies(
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
}
