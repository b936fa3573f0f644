/*
 * Opens a connection to one endpoint on its own thread and negotiates a protocol channel over it,
 * publishing the channel in result on success. run connects through a metering wrapper around the
 * supplied connector, then hands the connection to a ProtocolNegotiator; cancel may be called from
 * another thread at any time. run's closing step and cancel both synchronize on this object, so
 * whichever comes last decides whether the channel or bare connection is closed or the channel is
 * kept.
 */
package com.welrira.net;

import com.welrira.net.protocol.ConnectionListener;
import com.welrira.net.protocol.Connection;
import com.welrira.net.protocol.Endpoint;
import com.welrira.net.protocol.MeteredTransport;
import com.welrira.net.protocol.Negotiator;
import com.welrira.net.protocol.KeyParams;
import com.welrira.net.protocol.PacketRegistry;
import com.welrira.net.protocol.ProtocolChannel;
import com.welrira.net.protocol.ProtocolNegotiator;
import com.welrira.net.protocol.SessionParams;
import com.welrira.services.core.logs.EventLogger;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

public final class Connector extends Thread {
    private final Negotiator negotiator;
    private final com.welrira.net.protocol.Connector connector;
    private final EventLogger log;
    private final Endpoint address;
    private final int connectTimeout;
    private final int readTimeout;
    private Connection transport;
    private boolean cancelled;
    public ProtocolChannel result;

    public Connector(Endpoint address, ConnectionListener listener, com.welrira.net.protocol.Connector connector, EventLogger log) {
        super("Connector: " + address);
        this.address = address;
        this.connectTimeout = 30000;
        this.readTimeout = 60000;
        this.connector = new MeteredTransport(connector, listener);
        // The first session parameter is 0 for an https endpoint and 1 for any other scheme.
        this.negotiator = new ProtocolNegotiator(new SessionParams((byte) (!"https".equals(address.scheme) ? 1 : 0), new KeyParams(new byte[]{1, 0}, new byte[]{1, 0})), PacketRegistry.getInstance());
        this.log = log;
    }

    @Override
    public final void run() {
        ProtocolChannel channel = null;

        try {
            this.transport = this.connector.connect(this.address, this.connectTimeout, this.readTimeout);
            channel = this.negotiator.negotiate(this.transport);
        } catch (Throwable e) {
            getClass().getSimpleName();
            Object[] objects = new Object[]{this.address};

            if(this.log.isNetworkConnected()) {
                this.log.logSystem(getClass().getSimpleName(), "Error connecting to %s", this.address);
                Throwable cause;
                // The exception is logged in full only for a TLS handshake failure caused by
                // certificate or certificate-path validation; other failures get just the one-line
                // message.
                boolean isSsl = e instanceof SSLHandshakeException && (cause = e.getCause()) != null && (cause instanceof CertificateException || cause instanceof CertPathValidatorException);
                if(isSsl) this.log.logException(e);
            }
            // Frees whatever connection was opened before the failure.
            closeTransport();
        } finally {
            // Runs on success and failure alike, so a cancel that arrived while connecting is
            // still honoured.
            finish(channel);
        }
    }

    /**
     * If cancel already ran, the new channel, or the bare connection when negotiation did not
     * finish, is closed instead of being handed out; otherwise channel, possibly null, becomes
     * result.
     */
    private synchronized void finish(ProtocolChannel channel) {
        if(this.cancelled) {
            if(channel != null) channel.close();
            else if(this.transport != null) this.transport.disconnect();
        } else {
            this.result = channel;
        }
    }

    /**
     * Closes the published channel or open connection and marks the attempt cancelled, so a later
     * finish discards its outcome rather than publishing it.
     */
    public final synchronized void cancel() {
        closeTransport();
        this.transport = null;
        this.cancelled = true;
    }

    /**
     * Prefers closing the negotiated channel, falling back to disconnecting the raw connection;
     * does nothing when neither exists.
     */
    private void closeTransport() {
        if(this.result != null) this.result.close();
        else if(this.transport != null) this.transport.disconnect();
    }
}
