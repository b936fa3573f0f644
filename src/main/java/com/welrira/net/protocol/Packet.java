/*
 * A protocol message: a MessageHeader with a 24-bit id plus a RecordSet body of named PropertyBag
 * records. The id-only constructor starts the body with one empty root record named by the id in
 * hex, for example 255 gives ff. MessageHeader converts between the object and its six-byte wire
 * form: version, three big-endian id bytes, a reserved byte and the compressed flag.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Packet implements PacketListener.MessageKinds {
    public final MessageHeader header;
    public final RecordSet body;

    public Packet(int messageId) {
        this(messageId, new PropertyBag());
    }

    private Packet(int messageId, PropertyBag rootRecord) {
        this(new MessageHeader(messageId), new RecordSet(Integer.toHexString(messageId), rootRecord));
    }

    public Packet(int messageId, RecordSet body) {
        this(new MessageHeader(messageId), body);
    }

    private Packet(MessageHeader header, RecordSet body) {
        this.header = header;
        this.body = body;
    }

    protected final PropertyBag getRootRecord() {
        return this.body.valueAt(0);
    }

    protected final PropertyBag getRecord(String name) {
        return this.body.index.get(name);
    }

    public final void copyFrom(RecordSet source) {
        RecordSet target = this.body;
        // Copying the body onto itself leaves it as it is; clearing it first would empty the
        // source too.
        if (source == target) {
            return;
        }
        int size = source.records.size();
        target.clear();

        for (int i = 0; i < size; ++i) {
            String key = source.nameAt(i);
            PropertyBag value = source.valueAt(i);
            // Records are re-added in source order, so position 0 stays the root record that
            // getRootRecord reads.
            target.add(key, value);
        }
    }

    @Override
    public String toString() {
        return "(" + this.header + ", " + this.body + ")";
    }

    public static final class MessageHeader {
        public final int messageId;
        final byte version;
        private final byte reserved;
        byte compressed;

        public MessageHeader(int messageId) {
            this(messageId, (byte) 0);
        }

        private MessageHeader(int messageId, byte reserved) {
            // Masking to the low 24 bits changes negative ids and ids above 0xFFFFFF, which cannot
            // fit the three id bytes; for example, 0x1000000 masks to 0 and is rejected.
            if ((messageId & 16777215) != messageId) {
                throw new IllegalArgumentException();
            } else {
                // Version is fixed at 3 and reserved starts at 0, and the compressed flag stays 0
                // until a writer sets it.
                this.version = 3;
                this.messageId = messageId;
                this.reserved = 0;
                this.compressed = 0;
            }
        }

        public MessageHeader(byte[] data) {
            // Needs at least six bytes. Example: {3, 0x01, 0x02, 0x03, 0, 1} gives id 0x010203
            // with compressed 1.
            this.version = data[0];
            int messageId = (data[1] & 255) << 16;
            messageId |= (data[2] & 255) << 8;
            messageId |= (data[3] & 255) << 0;
            this.messageId = messageId;
            this.reserved = data[4];
            this.compressed = data[5];
        }

        public final void writeTo(OutputStream stream) throws IOException {
            byte[] header = new byte[]{this.version, (byte) (this.messageId >> 16 & 255), (byte) (this.messageId >> 8 & 255), (byte) (this.messageId >> 0 & 255), reserved, this.compressed};
            stream.write(header);
        }

        @Override
        public final String toString() {
            return "[V" + this.version + "/0x" + Integer.toHexString(this.messageId) + "/C" + this.compressed + "]";
        }
    }
}
