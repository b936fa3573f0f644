/*
 * Chooses one packet writer and hands out packet readers by codec id. The constructor picks the
 * writer from the ids a peer offers, preferring id 1 over id 0. Readers are built on first request
 * for an id, cached, and released together by close.
 */
package com.welrira.net.protocol;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class CodecSet implements PacketChannel, PacketListener {
    /**
     * Preference order for the writer: earlier ids win, whatever order they were offered in.
     */
    private static final byte[] codecPriority = new byte[]{1, 0};
    private final Map<Byte, PacketReader> codecs = new LinkedHashMap<>();
    private final PacketWriter codec;

    public CodecSet(byte[] offered) {
        Set supported = new LinkedHashSet<>();
        for (byte id : offered) {
            supported.add(id);
        }

        // Example: offered {0, 1} selects id 1 via createCodec, offered {0} selects a
        // MessageWriter, and offered {7} matches nothing and reaches the exception below.
        for (byte id : codecPriority) {
            if (supported.contains(id)) {
                PacketWriter writer;
                switch (id) {
                    case 1:
                        writer = createCodec();
                        break;
                    case 0:
                        writer = new MessageWriter();
                        break;
                    default:
                        writer = null;
                        break;
                }

                if (writer != null) {
                    this.codec = writer;
                    return;
                }
            }
        }

        throw new RuntimeException("No supported codec found");
    }

    @Override
    public final PacketWriter openWriter() {
        return this.codec;
    }

    @Override
    public final PacketReader openReader(byte id) {
        // An id other than 0 or 1 stores and returns null, so callers get null for an unknown
        // codec flag and close skips that entry.
        PacketReader reader = this.codecs.get(id);
        if (reader == null) {
            Map<Byte, PacketReader> map = this.codecs;
            Byte key = id;
            switch (id) {
                case 1:
                    reader = new InflatingInputStream();
                    break;
                case 0:
                    reader = new PassthroughFilter();
                    break;
                default:
                    reader = null;
                    break;
            }
            map.put(key, reader);
        }
        return reader;
    }

    @Override
    public void close() {
        for (PacketReader reader : this.codecs.values()) {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * @return a new writer for codec id 1.
     */
    protected abstract PacketWriter createCodec();
}
