/*
 * Adds a task runner to the base manager and makes new connections AuthorizedConnections built
 * from freshly drawn dependencies. Each run needs the host to be authorized and running to be
 * true. A run goes ahead when the 60-second deadline has passed or a task reports pending work. It
 * then hands each task this manager and performs it. One task's exception is caught and that task
 * is flushed, so the later tasks still run.
 */
package com.welrira.services.remote;

import android.os.SystemClock;

import com.welrira.net.protocol.ConnectionListener;
import com.welrira.net.protocol.ProtocolChannel;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.services.core.logs.EventLogger;

import java.util.ArrayList;
import java.util.List;

public final class ServerConnectionManager extends UnauthorizedServerConnectionManager implements ConnectionRunnable {
	public volatile boolean running;
	private ServerCallbacks callbacks;
	private final ConnectionDependencies dependencies;
	/**
	 * Starts at zero, so the first authorized run goes ahead at once.
	 */
	private long nextRunTime;
	/**
	 * Writers must synchronize on this list, the same monitor snapshotTasks uses. run then works
	 * on a copy while tasks are being added.
	 */
	public final List<RemoteTask> tasks = new ArrayList<RemoteTask>();

	public ServerConnectionManager(
			ServerCallbacks callbacks,
			ConnectionHost connectionHost,
			EventLogger logger,
			NamesProvider serverNamesProvider,
			ConnectionDependencies dependencies
	) {
		super(connectionHost, logger, serverNamesProvider);
		this.callbacks = callbacks;
		this.dependencies = dependencies;
	}

	@Override
	public final void setProtocol(ConnectionListener protocol) {
		super.setProtocol(protocol);
	}

	@Override
	protected final RemoteConnection createConnection(ProtocolChannel channel) {
		final ConnectionDependencies dependencies = this.dependencies;

		return new AuthorizedConnection(
			channel,
			this,
			dependencies.callbacksProvider.get(),
			dependencies.jobQueueProvider.get(),
			dependencies.legacyProvider.get(),
			dependencies.statsProvider.get()
		);
	}

	@Override
	public final void run() {
		if (callbacks.isAuthorized()) {
			if (this.running) {
				boolean needsConnection;
				final RemoteTask[] tasks = snapshotTasks();

				needsConnection = SystemClock.elapsedRealtime() > nextRunTime;
				if (!needsConnection) {
					// Check if any task entry has something to do.
					for (RemoteTask task : tasks) {
						// The |= operator does not short-circuit, so every task is asked even
						// after one says yes. Some tasks clear state when asked, for example
						// StatusCheckTask clears its dirty flag.
						needsConnection |= task.hasPendingWork();
					}
				}

				if (needsConnection) {
					// Iterate through task entries, swallow any exceptions.
					for (RemoteTask task : tasks) {
						try {
							task.connection = this;
							// Only tasks that report isCancelable are performed, but each one
							// still gets this manager as its connection.
							if (task.isCancelable()) {
								task.perform();
							}
						} catch (Exception e) {
							this.getClass().getSimpleName();
							task.flush();
						}
					}

					// The deadline is counted from the end of the loop. For example, a run that
					// ends at 100000 ms sets 160000, and until then only pending work starts a
					// run.
					nextRunTime = SystemClock.elapsedRealtime() + 60000;
				}
			}
		}
	}


	private RemoteTask[] snapshotTasks() {
		synchronized (tasks) {
			return tasks.toArray(new RemoteTask[tasks.size()]);
		}
	}

}
