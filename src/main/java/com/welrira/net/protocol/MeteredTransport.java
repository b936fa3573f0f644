/*
 * Connector decorator that wraps each opened connection in a MeteredConnection, all reporting to
 * the one ConnectionListener given here.
 */
package com.welrira.net.protocol;

public final class MeteredTransport extends DecoratingTransport {
    private final ConnectionListener tracker;

    public MeteredTransport(Connector connector, ConnectionListener tracker) {
        super(connector);
        this.tracker = tracker;
    }

    @Override
    protected final Connection wrap(Connection connection) {
        return new MeteredConnection(connection, tracker);
    }
}
