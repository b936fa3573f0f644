/*
 * Sends and receives packets over a negotiated connection. readCodecs and writeCodec are assigned
 * after construction, as ProtocolNegotiator does, and must be set before receiving or sending.
 * receiveInto reads a six-byte header, uses its compressed byte to pick a reader, streams each
 * decoded record to a sink, then flushes the reader so the next header starts cleanly. send
 * applies the send policy, encodes through writeCodec and flushes.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;
import com.welrira.model.storage.StorageReader;
import com.welrira.net.MessageFilter;
import com.welrira.utils.StringInterner;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolSession implements ProtocolChannel {
    private final Connection connection;
    final PacketFactory factory;
    PacketChannel readCodecs;
    PacketWriter writeCodec;
    long lastSentMillis;
    private MessageFilter sendPolicy;

    public ProtocolSession(Connection connection, PacketFactory factory) {
        this.connection = connection;
        this.factory = factory;
    }

    @Override
    public final Packet receive() {
        MessageCollector collector = new MessageCollector();
        // null means the stream ended cleanly before a new header.
        return this.receiveInto(collector) ? this.factory.createPacket(collector.header, collector.storage) : null;
    }

    @Override
    public final boolean receiveInto(MessageSink sink) {
        try {
            boolean received = false;
            InputStream stream = this.connection.getInputStream();
            Packet.MessageHeader header = null;
            // Header layout: version, 3-byte message id, reserved byte, codec id.
            byte[] headerBuffer = new byte[6];
            int bytesRead = 0;
            int available = 6;

            // Example: reads of 4 then 2 bytes fill the header; 4 bytes then end of stream leave
            // header null and throw EOFException, while end of stream at the first read returns
            // false.
            int len = stream.read(headerBuffer, 0, available);
            if (len != -1) {
                do {
                    bytesRead += len;
                    available -= len;
                    if (available == 0) {
                        header = new Packet.MessageHeader(headerBuffer);
                        break;
                    }
                    len = stream.read(headerBuffer, bytesRead, available);
                } while (len != -1);

                if (header == null) {
                    throw new EOFException();
                }
            }

            if (header != null) {
                // The flag doubles as the codec id: 0 for the passthrough reader, 1 for inflating.
                PacketReader reader = this.readCodecs.openReader(header.compressed);
                StorageReader storageReader = new StorageReader(new BufferedInputStream(reader.wrap(stream)), StringInterner.getInstance());
                sink.onHeader(header);
                try {
                    RecordSet.RecordVisitor visitor = new RecordSet.RecordVisitor() {
                        @Override
                        public final void visit(String key, PropertyBag value) {
                            sink.onValue(key, value);
                        }
                    };
                    storageReader.reader.readInto(visitor);
                } catch (IOException e) {
                    throw e;
                }
                sink.onComplete();
                Object[] messageInfo = new Object[]{MessageNames.describeHeader(header), header, this.connection, Float.valueOf((float) (System.currentTimeMillis() - this.lastSentMillis) / 1000.0F)};
                // Consumes whatever body bytes decoding left unread, so the next call begins at a
                // header.
                reader.flush();
                received = true;
            }
            return received;
        } catch (Throwable thrown) {
            // Any failure, checked IOExceptions included, leaves this method unchanged even though
            // the signature declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void send(Packet message) throws IOException {
        Object[] messageInfo = new Object[]{MessageNames.describe(message), message.header, Thread.currentThread()};
        this.lastSentMillis = System.currentTimeMillis();
        MessageFilter filter;
        // Read under the same lock as setSendPolicy, while the filter itself runs outside the
        // lock.
        synchronized (this) {
            filter = this.sendPolicy;
        }

        if (filter == null || filter.accept(message)) {
            OutputStream stream = this.connection.getOutputStream();
            this.writeCodec.write(message, stream);
            stream.flush();
            this.connection.checkResponse();
        } else {
            // A rejected message is not written at all, and the caller gets an IOException with no
            // message.
            throw new IOException();
        }
    }

    @Override
    public final synchronized void setSendPolicy(MessageFilter policy) {
        this.sendPolicy = policy;
    }

    @Override
    public final void close() {
        this.connection.disconnect();
        // Closing the read codec set ends any inflaters it created.
        if (this.readCodecs != null) {
            this.readCodecs.close();
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original Throwable is thrown as is; the return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    private final class MessageCollector implements MessageSink {
        Packet.MessageHeader header;
        RecordSet storage;

        @Override
        public final void onHeader(Packet.MessageHeader h) {
            // Each header starts a fresh RecordSet that the following onValue calls fill in order.
            this.header = h;
            this.storage = new RecordSet();
        }

        @Override
        public final void onValue(String name, PropertyBag value) {
            this.storage.add(name, value);
        }

        @Override
        public final void onComplete() {
        }
    }
}
