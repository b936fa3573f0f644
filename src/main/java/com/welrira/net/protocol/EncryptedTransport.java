/*
 * Decorates a Connection so its streams are encrypted and framed, while checkResponse and
 * disconnect pass straight to the inner connection. Every stream request builds a new cipher
 * stream over the inner stream, so each call starts with fresh cipher and buffer state and a
 * caller should keep the stream it was given.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public final class EncryptedTransport implements Connection {
    private final Connection inner;
    private final String transform;
    private final Key key;
    private final AlgorithmParameterSpec params;

    public EncryptedTransport(Connection inner, String transform, Key key, AlgorithmParameterSpec params) {
        this.inner = inner;
        this.transform = transform;
        this.key = key;
        this.params = params;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return new DecryptingInputStream(this.inner.getInputStream(), this.transform, this.key, this.params);
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        return new EncryptingOutputStream(this.inner.getOutputStream(), this.transform, this.key, this.params);
    }

    @Override
    public final void checkResponse() throws IOException {
        this.inner.checkResponse();
    }

    @Override
    public final void disconnect() {
        this.inner.disconnect();
    }
}
