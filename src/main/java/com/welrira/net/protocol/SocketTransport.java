/*
 * Plain TCP Connection: the constructor connects within connectTimeout milliseconds and sets a
 * read timeout, and the two streams are fetched once and reused.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

final class SocketTransport implements Connection {
    private final Socket socket;
    private final InputStream input;
    private final OutputStream output;

    SocketTransport(String host, int port, int connectTimeout, int readTimeout) throws IOException {
        this.socket = new Socket();
        this.socket.connect(new InetSocketAddress(host, port), connectTimeout);
        // Blocking reads throw SocketTimeoutException after readTimeout milliseconds; 0 would mean
        // waiting forever.
        socket.setSoTimeout(readTimeout);
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
    }

    @Override
    public final InputStream getInputStream() {
        return this.input;
    }

    @Override
    public final OutputStream getOutputStream() {
        return this.output;
    }

    @Override
    public final void checkResponse() {
    }

    /**
     * Shuts both directions down before closing; every IOException is swallowed, so disconnect
     * never throws one, even on a socket already closed, and a failing shutdownInput skips
     * shutdownOutput.
     */
    @Override
    public final void disconnect() {
        try {
            this.socket.shutdownInput();
            this.socket.shutdownOutput();
        } catch (IOException ignored) {
        }

        try {
            this.socket.close();
        } catch (IOException ignored) {
        }

    }
}
