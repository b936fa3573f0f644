/*
 * Wraps a protocol channel so that each call makes one send-and-receive exchange and logs the send
 * and the reply with the round-trip time. sendRequest returns the reply packet, while
 * sendWithAttributes hands the reply to a message listener through the channel. Any IOException
 * during an exchange closes the connection and is rethrown, and close both closes the channel and
 * reports this connection to the listener given at construction.
 */
package com.welrira.services.remote;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.ListenerAdapter;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.MessageNames;
import com.welrira.net.protocol.ProtocolChannel;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;

import java.io.EOFException;
import java.io.IOException;

public class RemoteConnectionImpl implements RemoteConnection {

    private static final String LOG_TAG = RemoteConnectionImpl.class.getSimpleName();

    protected final ProtocolChannel connection;
    private final ConnectionListener listener;

    RemoteConnectionImpl(ProtocolChannel connection, ConnectionListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void keepAlive() throws RemoteServiceException, IOException {
        // Nothing is sent by default.
    }

    @Override
    public final void close() {
        // The listener is notified only after the channel's close call has returned.
        connection.close();
        listener.onConnectionClosed(this);
    }

    @Override
    public final Packet sendRequest(Packet request) throws RemoteServiceException, IOException {
        try {
            ClientEventLogger.getInstance().log(LogCategory.NETWORK_COMMUNICATION, "Exchanger", "Sending packet: %s %s %s", MessageNames.describe(request), request.header, Thread.currentThread());
            // Wall-clock milliseconds around the send and receive; the log below divides the
            // difference by 1000, so 1234 ms prints as time: 1.234.
            long startTime = System.currentTimeMillis();
            connection.send(request);
            Packet response = connection.receive();
            long endTime = System.currentTimeMillis();

            // A null reply is turned into EOFException so it goes through the IOException handler
            // below, which closes the connection.
            if (response == null)
                throw new EOFException();

            ClientEventLogger.getInstance().log(LogCategory.NETWORK_COMMUNICATION, LOG_TAG, "Packet received: %s %s, time: %.3f", MessageNames.describeHeader(response.header), response.header, (float) (endTime - startTime) / 1000);

            // An error reply never reaches the caller as a packet: it becomes a
            // RemoteServiceException, and the connection is closed first only when the error says
            // so.
            if (response instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse) response;
                if (errorResponse.isClose()) close();
                throw new RemoteServiceException(errorResponse);
            }

            return response;
        } catch (IOException e) {
            ClientEventLogger.getInstance().logWithThrowable(LogCategory.NETWORK_COMMUNICATION, LOG_TAG, e, "Error exchanging packets, disconnecting");
            close();
            throw e;
        }
    }

    @Override
    public final void sendWithAttributes(Packet packet, MessageListener messageListener) throws IOException {
        try {
            ClientEventLogger.getInstance().log(LogCategory.NETWORK_COMMUNICATION, "Exchanger", "Sending packet: %s %s %s", MessageNames.describe(packet), packet.header, Thread.currentThread());
            long startTime = System.currentTimeMillis();
            connection.send(packet);
            // The reply goes through a ListenerAdapter built from the sent packet and the caller's
            // listener; a false result is treated as end of stream, like the null reply in
            // sendRequest.
            if (!connection.receiveInto(new ListenerAdapter(packet, messageListener))) {
                throw new EOFException();
            }
            long endTime = System.currentTimeMillis();
            ClientEventLogger.getInstance().log(LogCategory.NETWORK_COMMUNICATION, LOG_TAG, "Response on pocket: %s %s received, time: %.3f", MessageNames.describeHeader(packet.header), packet.header, (float) (endTime - startTime) / 1000);
        } catch (IOException e) {
            ClientEventLogger.getInstance().logWithThrowable(LogCategory.NETWORK_COMMUNICATION, LOG_TAG, e, "Error exchanging packets, disconnecting");
            close();
            throw e;
        }
    }
}
