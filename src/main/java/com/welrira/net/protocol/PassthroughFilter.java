/*
 * PacketReader that leaves the stream untouched; flush and close do nothing, so closing stays with
 * the stream's owner.
 */
package com.welrira.net.protocol;

import java.io.InputStream;

public final class PassthroughFilter implements PacketReader {
    @Override
    public final InputStream wrap(InputStream input) {
        return input;
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }
}
