/*
 * Makes codec id 1 of a CodecSet a CompressingMessageWriter that compresses through a
 * DeflaterOutputStream and ignores its savings reports.
 */
package com.welrira.net.protocol;

import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public final class DeflateCodecSet extends CodecSet {
    public DeflateCodecSet(byte[] offered) {
        super(offered);
    }

    @Override
    protected final PacketWriter createCodec() {
        return new CompressingMessageWriter() {
            @Override
            protected final void reportSavings(int savings) {
            }

            @Override
            protected final OutputStream createCompressor(OutputStream stream) {
                // Each call makes a new deflater stream over the given buffer.
                return new DeflaterOutputStream(stream);
            }
        };
    }
}
