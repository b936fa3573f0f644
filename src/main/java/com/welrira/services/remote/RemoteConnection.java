/*
 * Contract for a server connection: a blocking request and reply, a send with a callback listener,
 * a keepAlive hook, and close. ConnectionListener is told when a connection closes.
 */
package com.welrira.services.remote;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.MessageListener;

import java.io.IOException;

public interface RemoteConnection {
	Packet sendRequest(Packet msg) throws RemoteServiceException, IOException;

	void close();

	void keepAlive() throws RemoteServiceException, IOException;

	void sendWithAttributes(Packet msg, MessageListener callback) throws IOException;

	public static interface ConnectionListener {
		void onConnectionClosed(RemoteConnection connection);
	}
}
