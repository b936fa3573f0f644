package com.welrira.services.remote;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.MessageListener;

import java.io.IOException;

/**
 * A request/response link to the server.
 */
public interface RemoteConnection {
	Message2 sendRequest(Message2 msg) throws RemoteServiceException, IOException;

	void close();

	void keepAlive() throws RemoteServiceException, IOException;

	void sendWithAttributes(Message2 msg, MessageListener callback) throws IOException;

	/**
	 * Told when a connection closes, so the owner can drop its reference.
	 */
	public static interface ConnectionListener {
		void onConnectionClosed(RemoteConnection connection);
	}
}
