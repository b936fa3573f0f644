/*
 * Encrypts written bytes in frames of up to 8192 plaintext bytes, writing each frame as a varint
 * length followed by its ciphertext, the layout DecryptingInputStream reads. Writes feed the
 * cipher into buf; a frame is sealed with doFinal and emitted by flushBlock when the next write
 * finds it full, or on flush or close.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public final class EncryptingOutputStream extends OutputStream {
    private final OutputStream sink;
    private final Cipher cipher;
    private final int blockSize;
    private final byte[] buf;
    private final byte[] single;
    /**
     * Ciphertext bytes already in buf; can lag the plaintext count because a block cipher holds
     * partial blocks until doFinal.
     */
    private int pending;
    /**
     * Plaintext bytes still allowed into the current frame.
     */
    private int remaining;
    private volatile boolean closed;

    public EncryptingOutputStream(OutputStream output, String transform, Key key, AlgorithmParameterSpec params) {
        this.sink = output;

        try {
            this.cipher = Cipher.getInstance(transform);
            // 1 is Cipher.ENCRYPT_MODE.
            this.cipher.init(1, key, params);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        this.blockSize = 8192;
        // Sized for the full ciphertext of one complete frame, including what doFinal adds, so
        // update and doFinal always fit.
        this.buf = new byte[this.cipher.getOutputSize(this.blockSize)];
        this.remaining = this.blockSize;
        this.single = new byte[1];
    }

    private void flushBlock() throws IOException {
        try {
            // doFinal also returns the cipher to its initialised state, so the next frame starts a
            // new message with the same key and parameters.
            this.pending += this.cipher.doFinal(this.buf, this.pending);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }

        if (this.pending == 0) {
            throw new IOException("");
        } else {

            // Length prefix as a base-128 varint, low bits first.
            int b;
            // Example: 8208 is written as 144 (128 | 16) then 64, which the reader decodes as 16 |
            // 64 << 7 = 8208.
            for (b = this.pending; b > 0; b >>= 7) {
                this.sink.write((b > 127 ? 128 : 0) | b & 127);
            }

            this.sink.write(this.buf, 0, this.pending);
            this.pending = 0;
            this.remaining = this.blockSize;
        }
    }

    @Override
    public final void write(int value) throws IOException {
        if (this.closed) {
            throw new IOException("");
        } else {
            if (this.remaining == 0) {
                // A full frame is sent only here, lazily, once more data arrives.
                this.flushBlock();
            }

            this.single[0] = (byte) value;

            try {
                this.pending += this.cipher.update(this.single, 0, 1, this.buf, this.pending);
            } catch (ShortBufferException e) {
                throw new IOException(e.toString());
            }

            --this.remaining;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        if ((offset | length | offset + length | buffer.length - (offset + length)) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (this.closed) {
            throw new IOException("");
        } else {
            while (length > 0) {
                if (this.remaining == 0) {
                    this.flushBlock();
                }

                // Input is split so no frame takes more than blockSize plaintext bytes.
                int chunk = Math.min(length, this.remaining);

                try {
                    this.pending += this.cipher.update(buffer, offset, chunk, this.buf, this.pending);
                } catch (ShortBufferException e) {
                    throw new IOException(e.toString());
                }

                offset += chunk;
                length -= chunk;
                this.remaining -= chunk;
            }

        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public final void flush() throws IOException {
        if (this.closed) {
            throw new IOException("");
        } else {
            // Only a frame holding some plaintext is sent; an empty one would decrypt to nothing,
            // which the reader rejects.
            if (this.remaining < this.blockSize) {
                this.flushBlock();
                this.sink.flush();
            }

        }
    }

    @Override
    public final void close() throws IOException {
        if (!this.closed) {
            // A pending frame is sent before the sink closes; the sink is closed again even on a
            // repeated close.
            this.flush();
        }
        this.sink.close();
        this.closed = true;
    }
}
