/*
 * Counts the bytes passing through a delegate Connection's streams and reports them to a
 * ConnectionListener. Each getInputStream or getOutputStream call first reports and zeroes the
 * matching counter, so each report covers bytes moved since the previous stream in that direction
 * was opened. disconnect reports both counters after the delegate disconnects, then calls
 * onConnected.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class MeteredConnection implements Connection {
    private final Connection delegate;
    final ConnectionListener tracker;
    long bytesRead;
    long bytesWritten;

    public MeteredConnection(Connection delegate, ConnectionListener tracker) {
        this.delegate = delegate;
        this.tracker = tracker;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        reportBytesRead();
        InputStream in = delegate.getInputStream();
        return new InputStream() {
            @Override
            public final int read(byte[] buffer, int offset, int length) throws IOException {
                try {
                    int read = in.read(buffer, offset, length);
                    if (read > 0) {
                        // End of stream (-1) and zero-length reads add nothing to the count.
                        bytesRead += read;
                    }
                    return read;
                } catch (IOException e) {
                    // Read failures reach the listener before being rethrown, while write failures
                    // below propagate without a report.
                    tracker.onError(e);
                    throw e;
                }
            }

            @Override
            public final int read(byte[] buffer) throws IOException {
                // Routed through the three-argument read so each byte is counted once.
                return read(buffer, 0, buffer.length);
            }

            @Override
            public final int read() throws IOException {
                try {
                    int read = in.read();
                    if (read != -1) {
                        ++bytesRead;
                    }
                    return read;
                } catch (IOException e) {
                    tracker.onError(e);
                    throw e;
                }
            }
        };
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        reportBytesWritten();
        OutputStream out = delegate.getOutputStream();
        return new OutputStream() {
            @Override
            public final void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
                // Counted only after the delegate write returns, so a failed write adds nothing.
                bytesWritten += length;
            }

            @Override
            public final void write(byte[] buffer) throws IOException {
                write(buffer, 0, buffer.length);
            }

            @Override
            public final void write(int value) throws IOException {
                out.write(value);
                ++bytesWritten;
            }

            @Override
            public final void flush() throws IOException {
                out.flush();
            }
        };
    }

    private void reportBytesRead() {
        // Read totals go to onProgress and are then reset, so the next stream starts from zero.
        tracker.onProgress(bytesRead);
        bytesRead = 0L;
    }

    private void reportBytesWritten() {
        // The written-byte total goes to onTimeout, not onProgress.
        tracker.onTimeout(bytesWritten);
        bytesWritten = 0L;
    }

    @Override
    public final void checkResponse() throws IOException {
        delegate.checkResponse();
    }

    @Override
    public final void disconnect() {
        delegate.disconnect();
        reportBytesRead();
        reportBytesWritten();
        tracker.onConnected();
    }
}
