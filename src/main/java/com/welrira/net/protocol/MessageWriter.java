/*
 * Writes a packet as its header followed by its body through StorageWriter, always marking the
 * header uncompressed first, which changes the caller's packet.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.StorageWriter;

import java.io.IOException;
import java.io.OutputStream;

public final class MessageWriter implements PacketWriter {
    @Override
    public final void write(Packet message, OutputStream output) throws IOException {
        message.header.compressed = 0;
        message.header.writeTo(output);
        new StorageWriter(output).write(message.body);
    }
}
