/*
 * Connector decorator: the delegate opens each connection and the subclass's wrap replaces it
 * before it reaches the caller, while a failing connect propagates without calling wrap.
 */
package com.welrira.net.protocol;

import java.io.IOException;

public abstract class DecoratingTransport implements Connector {
    private final Connector delegate;

    public DecoratingTransport(Connector delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Connection connect(Endpoint endpoint, int connectTimeout, int readTimeout) throws IOException {
        return wrap(this.delegate.connect(endpoint, connectTimeout, readTimeout));
    }

    protected abstract Connection wrap(Connection connection);
}
