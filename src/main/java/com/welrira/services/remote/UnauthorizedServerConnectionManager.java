/*
 * Manages one lazily opened connection to the first reachable server from the names provider.
 * connect holds the lock and either reuses the current connection or tries each server in order.
 * Each attempt uses a background Connector that is polled every 500 ms for up to 30 s. stop wakes
 * that polling through notify and closes the connection. A connection that reports its own closure
 * clears the slot, so the next connect opens a fresh one, and subclasses choose the wrapper
 * through createConnection.
 */
package com.welrira.services.remote;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.welrira.configuration.DebugFlags;
import com.welrira.Orange.R;
import com.welrira.exceptions.ConnectionException;
import com.welrira.net.Connector;
import com.welrira.net.protocol.ConnectionFactory;
import com.welrira.net.protocol.ConnectionListener;
import com.welrira.net.protocol.Endpoint;
import com.welrira.net.protocol.ProtocolChannel;
import com.welrira.net.protocol.errors.HeaderEndpoint;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.providers.NamesProvider;
import com.welrira.utils.Formatter;

public class UnauthorizedServerConnectionManager implements RemoteConnection.ConnectionListener, ConnectionManager {
	private final ConnectionHost connectionHost;
	private final EventLogger logger;
	private final NamesProvider serverProvider;
	private final Object lock = new Object();
	/**
	 * Set by stop and cleared at the start of each tryConnect. connect and the polling loop read
	 * it outside the lock.
	 */
	private volatile boolean stopRequested;
	private RemoteConnection connection;
	private ConnectionListener protocol;
	/**
	 * STOPPED makes connect skip connecting entirely. GCM_ONLY puts a response filter on new
	 * channels.
	 */
	private volatile ConnectingState connectingState = ConnectingState.RUNNING;


	UnauthorizedServerConnectionManager(
			ConnectionHost connectionHost,
			EventLogger logger,
			NamesProvider serverNamesProvider) {
		this.connectionHost = connectionHost;
		this.logger = logger;
		this.serverProvider = serverNamesProvider;
	}


	@Override
	public final RemoteConnection connect() throws ConnectionException {
		synchronized (lock) {
			// When the state is STOPPED, control falls through to the exception below.
			if (connectingState != ConnectingState.STOPPED) {
				if (connection == null) {
					connection = tryConnect();
				}

				if (connection != null) {
					return connection;
				}
			}
		}

		// Reached both when stopped and when every server failed. Only a failure is a lost
		// connection for the host (which then drops its server list): an attempt that stop()
		// cut short, e.g. as Wi-Fi was switched off, says nothing of the servers.
		if (!stopRequested) {
			connectionHost.onConnectionLost();
		}
		throw new ConnectionException(R.string.making_connection_error, connectionHost.isConnectionAllowed());
	}


	@Override
	public final void stop() {
		synchronized (lock) {
			stopRequested = true;
			// Wakes the lock.wait in tryConnect, so a stop takes effect at once instead of after
			// up to 500 ms.
			lock.notify();
			disconnect();
		}
	}

	public final void setConnectingState(ConnectingState state){
		ClientEventLogger.getInstance().log(LogCategory.NETWORK_COMMUNICATION, "", "Configure reconnection %s", state);
		connectingState = state;
	}

	@Override
	public final void disconnect() {
		synchronized (lock) {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		}
	}


	@Override
	public final boolean isStopRequested() {
		return stopRequested;
	}


	private RemoteConnection tryConnect() {
		// Server names are fetched before the lock is taken.
		final String[] servers = this.serverProvider.getNames();
		synchronized (lock) {
			// Cleared so that an earlier stop does not abort this attempt. Only a stop made during
			// the attempt ends it.
			stopRequested = false;
			for (String serverName : servers) {
				if (stopRequested) {
					return null;
				}

				final Endpoint endpoint;
				// In debug mode, a non-empty msisdn is added as a request header.
				if (DebugFlags.debugMode) {
					ArrayMap<String, String> m = new ArrayMap<String, String>();
					String msisdn = connectionHost.getMsisdn();
					if (Formatter.isNotEmpty(msisdn)) {
						m.put("x-welrira-msisdn", msisdn);
					}
					endpoint = new HeaderEndpoint(serverName, m);
				} else {
					endpoint = new Endpoint(serverName);
				}


				final Connector connector = new Connector(
					endpoint, protocol, new ConnectionFactory(), logger
				);

				connector.setDaemon(true);
				connector.start();

				// Each server gets its own 30-second budget, so three servers that hang can take
				// about 90 s in all.
				final long millisLimit = SystemClock.elapsedRealtime() + 30000;
				try {
					long millis;
					while (!stopRequested && (millis = SystemClock.elapsedRealtime()) < millisLimit) {
						// The connector has finished. A null result means it failed, and the loop
						// breaks to try the next server.
						if (!connector.isAlive()) {
							final ProtocolChannel channel = connector.result;
							if (channel != null) {
								// The filter is used when the state is GCM_ONLY or the host uses
								// GCM. Otherwise the send policy is null.
								channel.setSendPolicy(connectingState == ConnectingState.GCM_ONLY || connectionHost.isUsingGcm() ? new AuthorizedResponseFilter() : null);
								connectionHost.onServerChanged(endpoint);
								logger.logSystem(this.getClass().getSimpleName(), "Connected to %s", endpoint);
								return createConnection(channel);
							}
							break;
						}

						// wait releases the lock, so stop and onConnectionClosed can run during
						// the pause.
						lock.wait(500);
					}
				} catch (InterruptedException e) {
					// Ignore.
				}

				// Cancel runs after a timeout, a stop, an interrupt or a failed connect. It runs
				// on its own thread, so a slow cancel does not delay the next server while the
				// lock is held.
				final Connector c = connector;
				new Thread() {

					@Override
					public final void run() {
						c.cancel();
					}
				}.start();
			}
		}

		return null;

	}

	/**
	 * The base version returns a plain connection that reports its closure to this manager.
	 */
	protected RemoteConnection createConnection(ProtocolChannel channel) {
		return new RemoteConnectionImpl(channel, UnauthorizedServerConnectionManager.this);
	}


	@Override
	public final void onConnectionClosed(RemoteConnection connection) {
		synchronized (lock) {
			// The identity check keeps the close of an old connection from clearing a newer one.
			if (this.connection == connection) {
				this.connection = null;
			}
		}
	}


	public void setProtocol(ConnectionListener listener) {
		this.protocol = listener;
	}

	public enum ConnectingState {
		STOPPED,
		RUNNING,
		GCM_ONLY
	}
}
