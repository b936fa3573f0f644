/*
 * Adds a one-time login handshake to the base remote connection and runs it from keepAlive. When
 * the callbacks report credentials, it may first send a legacy migration request. It then sends
 * the registration request from the callbacks and reads the reply straight from the channel. A
 * LoginResponse marks the connection authorized, refreshes the session stats, hands this
 * connection to the job queue and imports the legacy settings. An error reply, an empty reply or
 * an unexpected reply ends in an exception, and I/O failures close the connection before they are
 * rethrown.
 */
package com.welrira.services.remote;

import android.os.SystemClock;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.welrira.Orange.R;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.RemoteCall;
import com.welrira.legacy.LegacyMigration;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.ProtocolChannel;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.errors.LoginResponse;
import com.welrira.net.protocol.errors.NavigationDataResponse;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.services.core.providers.Refreshable;

import java.io.EOFException;
import java.io.IOException;

@AutoFactory
public final class AuthorizedConnection extends RemoteConnectionImpl {
	private static final String tag = AuthorizedConnection.class.getSimpleName();

	private final ServerCallbacks callbacks;
	private final RemoteCall jobQueue;
	private final LegacyMigration legacySettings;
	private final Refreshable sessionStats;
	/**
	 * Set only after a LoginResponse. Once it is true, keepAlive does nothing, so the handshake
	 * runs at most once for each connection object.
	 */
	private boolean authorized;

	AuthorizedConnection(
			ProtocolChannel channel,
			RemoteConnection.ConnectionListener connectionListener,
			@Provided ServerCallbacks callbacks,
			@Provided RemoteCall jobQueue,
			@Provided LegacyMigration legacySettings,
			@Provided Refreshable sessionStats
	) {
		super(channel, connectionListener);
		this.callbacks = callbacks;
		this.jobQueue = jobQueue;
		this.legacySettings = legacySettings;
		this.sessionStats = sessionStats;
	}

	@Override
	public final void keepAlive() throws RemoteServiceException, IOException {
		if (!authorized) {
			// No authorization state on server - attempt to authorize.
			if (callbacks.isAuthorized()) {
				// Migration goes through sendRequest before registration. A reply that is not a
				// NavigationDataResponse is ignored and does not stop the login.
				if (legacySettings.hasLegacyFiles()) {
					Packet response = sendRequest(legacySettings.buildRequest());
					if (response instanceof NavigationDataResponse) {
						legacySettings.handleResponse((NavigationDataResponse) response);
					}
				}

				Packet response;
				DeviceRegistrationRequest request = callbacks.createRequest();
				long millis;
				try {
					connection.send(request);
					// The time is taken with the monotonic elapsedRealtime clock after the send
					// and before the receive, and it is passed on to onAuthorized.
					millis = SystemClock.elapsedRealtime();
					response = connection.receive();
				} catch (IOException e) {
					// Any I/O failure in the send or receive closes the connection before the
					// exception is rethrown to the caller.
					close();
					throw e;
				}

				if (response instanceof LoginResponse) {
					callbacks.onAuthorized(millis, (LoginResponse) response);
					authorized = true;
					if(sessionStats != null) {
						sessionStats.refresh();
					}

				} else if (response instanceof ErrorResponse) {
					ErrorResponse error = (ErrorResponse) response;
					callbacks.onLoginError(error.getErrno());

					// Errno 10 and 14 always report the cause and tokens and close the connection.
					// Other numbers close it only when the error asks for that. Every branch then
					// throws, so the job queue and import lines run only after a login.
					switch (error.getErrno()) {
						case 10:
						case 14:
							callbacks.onErrorResponse(error.getErrca(), error.getTokenSet());
							close();
							break;

						default:
							if (error.isClose()) {
								close();
							}
					}

					throw new RemoteServiceException(error);

				} else if (response == null) {
					// A null reply from receive is treated as the end of the stream.
					throw new EOFException();
				} else {
					throw new IOException("Unexpected response to device registration");
				}

				jobQueue.execute(this);
				legacySettings.importSettings();
			} else {
				// With no credentials, the connection is closed and onErrorResponse gets null for
				// both arguments before the exception is thrown.
				close();
				callbacks.onErrorResponse(null, null);
				throw new RemoteServiceException(R.string.authorize_error_msg_1);
			}
		}
	}

}
