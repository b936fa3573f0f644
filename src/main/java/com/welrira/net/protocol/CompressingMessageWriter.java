/*
 * Serializes a packet body, chooses between a compressed and a raw encoding, and writes the
 * six-byte header followed by the chosen body. The body is encoded twice, once through the
 * subclass's compressor and once plain. The compressed form is used only when it, plus its length
 * prefix, is at least 5 percent smaller, and the header's compressed flag records the choice.
 */
package com.welrira.net.protocol;

import com.pellevio.io.IOUtil;
import com.welrira.model.storage.StorageWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CompressingMessageWriter implements PacketWriter {
    @Override
    public final void write(Packet message, OutputStream stream) throws IOException {
        ByteArrayOutputStream compressedBody = new ChunkedOutputBuffer();
        CompressingMessageWriter.writeBody(message, this.createCompressor(compressedBody));
        ByteArrayOutputStream rawBody = new ChunkedOutputBuffer();
        CompressingMessageWriter.writeBody(message, rawBody);
        int uncompressedSize = compressedBody.size();
        int rawSize = rawBody.size();
        // uncompressedSize holds the compressor's output length, and the comparison charges the
        // compressed form for the length prefix written before it. Example: raw 200 bytes and
        // compressed 150 with a 2-byte prefix gives 152, so (200 - 152) * 100 / 200 = 24 percent.
        int compressedSize = uncompressedSize + IOUtil.getEncodedLength(uncompressedSize);
        int difference;
        if (rawSize == compressedSize) {
            difference = 0;
        } else {
            if (rawSize == 0) {
                // An empty raw body yields a value far below 5, so it is never compressed, and no
                // division by zero happens.
                difference = Integer.MIN_VALUE;
            } else {
                difference = (rawSize - compressedSize) * 100 / rawSize;
            }
        }

        // The compressed form is only sent when it saves at least 5 percent.
        boolean compressed = difference >= 5;
        if (compressed) {
            this.reportSavings(difference);
        }

        message.header.compressed = (byte) (compressed ? 1 : 0);
        message.header.writeTo(stream);
        if (compressed) {
            IOUtil.encodeValue(stream, uncompressedSize);
        } else {
            compressedBody = rawBody;
        }

        compressedBody.writeTo(stream);
    }

    private static void writeBody(Packet message, OutputStream stream) throws IOException {
        new StorageWriter(stream).write(message.body);
        // Closing lets the compressor finish its output before the buffer's size is read.
        stream.close();
    }

    protected abstract OutputStream createCompressor(OutputStream stream);

    protected abstract void reportSavings(int percent);

    private static final class ChunkedOutputBuffer extends ByteArrayOutputStream {
        private int flushedBytes;
        private final List<byte[]> chunks;

        private ChunkedOutputBuffer() {
            this.chunks = new ArrayList<>();
        }

        @Override
        public final synchronized int size() {
            return this.flushedBytes + super.size();
        }

        @Override
        public final synchronized void flush() {
            this.flushedBytes += super.size();
            this.chunks.add(super.toByteArray());
            super.reset();
        }

        @Override
        public final synchronized void writeTo(OutputStream stream) throws IOException {
            for (byte[] chunk : this.chunks) {
                stream.write(chunk);
                stream.flush();
            }

            super.writeTo(stream);
        }
    }
}
