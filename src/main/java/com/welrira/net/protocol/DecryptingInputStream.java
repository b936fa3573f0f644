/*
 * Reads a stream of length-prefixed encrypted frames and hands out their decrypted bytes.
 * fillBuffer reads one whole frame and decrypts it completely into out; the read, skip and
 * available methods then serve only from that frame, refilling when it is used up. The framing
 * matches what EncryptingOutputStream writes, and because doFinal returns the cipher to its
 * initialised state, each frame decrypts independently with the same key and parameters.
 */
package com.welrira.net.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public final class DecryptingInputStream extends InputStream {
    private final InputStream source;
    private final byte[] buf;
    private final Cipher cipher;
    private int pos;
    /**
     * Decrypted bytes left in out, starting at pos.
     */
    private int available;
    private byte[] out;
    private volatile boolean closed;

    public DecryptingInputStream(InputStream input, String transform, Key key, AlgorithmParameterSpec params) {
        this.source = input;
        this.buf = new byte[1024];
        this.out = new byte[0];

        try {
            this.cipher = Cipher.getInstance(transform);
            // 2 is Cipher.DECRYPT_MODE; a bad transform or key becomes an unchecked exception at
            // construction.
            this.cipher.init(2, key, params);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false only on a clean end of stream before a frame's length prefix; end of stream
     * inside a frame, a zero length, or a frame that decrypts to nothing throws.
     */
    private boolean fillBuffer() throws IOException {
        // Each block is prefixed with its length as a base-128 varint, low bits first.
        int n = this.source.read();
        if (n != -1) {
            int shift = 7;
            int b = n;
            n &= 127;
            while ((b & 128) != 0) {
                // Shift exceeds 28 only when a fifth byte still has its continuation bit, so
                // prefixes are at most five bytes long.
                if (shift > 28) {
                    throw new IOException("");
                }
                b = this.source.read();
                if (b == -1) {
                    throw new EOFException("");
                }
                // Example: bytes 0x96 0x01 give 22 from the first, then 1 << 7 | 22 = 150.
                n = (b & 127) << shift | n;
                shift += 7;
            }
            // A fifth byte can set the sign bit, which is rejected here.
            if (n < 0) {
                throw new IOException("");
            }
        }

        if (n == -1) {
            return false;
        } else if (n == 0) {
            throw new IOException("");
        } else {
            int len = 0;
            while (n > 0) {
                // Ciphertext is read in chunks of at most 1024 bytes and decrypted as it arrives,
                // appended at len.
                int total = this.source.read(this.buf, 0, Math.min(n, this.buf.length));
                if (total == -1) {
                    throw new EOFException();
                }

                n -= total;
                // Grows out before each update so the cipher never runs short of room.
                this.ensureCapacity(len, this.cipher.getOutputSize(total));

                try {
                    len += this.cipher.update(this.buf, 0, total, this.out, len);
                } catch (ShortBufferException e) {
                    throw new IOException(e.toString());
                }
            }

            try {
                // doFinal appends the last plaintext after len, so the frame's plaintext size is
                // len plus what it returns.
                this.ensureCapacity(len, this.cipher.getOutputSize(0));
                this.pos = 0;
                this.available = this.cipher.doFinal(this.out, len) + len;
                if (this.available == 0) {
                    throw new IOException("");
                }
            } catch (Exception e) {
                throw new IOException(e.toString());
            }

            return true;
        }
    }

    private void ensureCapacity(int used, int extra) {
        int needed = used + extra;
        if (this.out.length < needed) {
            // Doubling keeps growth amortised; for example, length 1024 needing 1040 becomes 2048.
            this.out = Arrays.copyOf(this.out, Math.max(needed, this.out.length * 2));
        }
    }

    @Override
    public final int available() throws IOException {
        if (this.closed) {
            throw new IOException("");
        } else {
            return this.available;
        }
    }

    @Override
    public final int read() throws IOException {
        if (this.closed) {
            throw new IOException("");
        } else if (this.available != 0 || this.fillBuffer()) {
            --this.available;
            return this.out[this.pos++] & 255;
        } else {
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // Any negative term makes the OR negative, which also catches int overflow of offset +
        // length; for example offset 2, length 5 and a buffer of 6 give 6 - 7 = -1.
        if ((offset | length | offset + length | buffer.length - (offset + length)) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (this.closed) {
            throw new IOException("");
        } else if (length == 0) {
            return 0;
        } else if (this.available != 0 || this.fillBuffer()) {
            // A single call never crosses a frame boundary, so a short count does not mean end of
            // stream.
            int readable = Math.min(this.available, length);
            System.arraycopy(this.out, this.pos, buffer, offset, readable);
            this.pos += readable;
            this.available -= readable;
            return readable;
        } else {
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public final long skip(long n) throws IOException {
        if (this.closed) {
            throw new IOException("");
        } else if (n <= 0L) {
            return 0L;
        } else if (this.available != 0 || this.fillBuffer()) {
            // Skipping stops at the end of the current frame.
            long skipped = Math.min(this.available, n);
            this.pos = (int) (this.pos + skipped);
            this.available = (int) (this.available - skipped);
            return skipped;
        } else {
            return 0L;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        // Drops unread plaintext of the current frame; repositioning depends entirely on the
        // source supporting reset.
        this.available = 0;
        this.source.reset();
    }

    @Override
    public final void close() throws IOException {
        this.source.close();
        this.closed = true;
    }
}
