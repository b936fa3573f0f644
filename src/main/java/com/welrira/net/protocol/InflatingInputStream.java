/*
 * Decompresses one message body at a time from a shared source stream. wrap binds the source and
 * resets the inflater. The first read takes the encoded length of the compressed body, and input
 * is then fed to the Inflater in chunks capped by that count, so nothing past the body is
 * consumed. flush discards any unread compressed bytes, leaving the source at the next message,
 * and close frees the inflater for good.
 */
package com.welrira.net.protocol;

import com.pellevio.io.IOUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public final class InflatingInputStream extends InputStream implements PacketReader {
    private Inflater inflater;
    private final byte[] singleByte;
    private InputStream source;
    private byte[] inputBuffer;
    private int remaining;
    private boolean finished;

    public InflatingInputStream() {
        this.singleByte = new byte[1];
        this.inflater = new Inflater();
        this.inputBuffer = new byte[512];
    }

    @Override
    public final InputStream wrap(InputStream source) {
        if (this.inflater == null) {
            throw new IllegalStateException();
        } else {
            this.source = source;
            // -1 marks that the length prefix has not been read yet.
            this.remaining = -1;
            this.finished = false;
            this.inflater.reset();
            return this;
        }
    }

    @Override
    public final int read() throws IOException {
        // Masking turns the byte into 0..255, so a 0xFF byte is not mistaken for end of stream.
        return this.read(this.singleByte, 0, 1) != -1 ? this.singleByte[0] & 255 : -1;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int result = 0;
        // OR-ing the values gives a negative result if any of them is negative, including when
        // offset + length overflows int.
        if ((offset | length | offset + length | buffer.length - (offset + length)) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (this.inflater == null) {
            throw new IllegalStateException();
        } else if (length == 0) {
            return 0;
        } else if (this.finished) {
            return -1;
        } else {
            if (this.remaining == -1) {
                this.remaining = IOUtil.decodeValue(this.source);
            }

            try {
                while (true) {
                    result = this.inflater.inflate(buffer, offset, length);
                    if (result != 0) {
                        return result;
                    }

                    // Zero output with the stream finished, or with a dictionary needed, is
                    // reported as end of data.
                    if (this.inflater.finished() || this.inflater.needsDictionary()) {
                        this.finished = true;
                        return -1;
                    }

                    if (this.inflater.needsInput()) {
                        // The inflater wants more input but the declared compressed length is used
                        // up, so the body is truncated.
                        if (this.remaining == 0) {
                            throw new EOFException();
                        }

                        // Capping by remaining keeps the read inside this message's compressed
                        // bytes.
                        int read = this.source.read(this.inputBuffer, 0, Math.min(this.inputBuffer.length, this.remaining));
                        if (read == -1) {
                            throw new EOFException();
                        }

                        this.remaining -= read;
                        this.inflater.setInput(this.inputBuffer, 0, read);
                    }
                }
            } catch (DataFormatException e) {
                throw new ZipException(e.toString());
            }
        }
    }

    @Override
    public final long skip(long count) throws IOException {
        byte[] buffer = new byte[1];

        long i;
        for (i = 0L; i < count; ++i) {
            if (this.read(buffer, 0, 1) == -1) {
                count = i;
                break;
            }
        }

        return count;
    }

    @Override
    public final void flush() throws IOException {
        if (this.remaining == -1 && !this.finished) {
            this.remaining = IOUtil.decodeValue(this.source);
        }

        // remaining counts only bytes not yet taken from the source, so input already handed to
        // the inflater is not read again.
        while (this.remaining-- > 0) {
            if (this.source.read() == -1) {
                throw new EOFException();
            }
        }

        this.finished = true;
    }

    @Override
    public final void close() {
        if (this.inflater != null) {
            this.inflater.end();
            this.inflater = null;
            this.inputBuffer = null;
        }
    }
}
