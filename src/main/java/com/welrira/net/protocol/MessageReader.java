/*
 * Reads one PropertyBag record from the connection's input stream, fetching the stream afresh on
 * every call and interning strings through the shared StringInterner.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.utils.StringInterner;

import java.io.IOException;

public final class MessageReader {
    final Connection connection;

    public MessageReader(Connection connection) {
        this.connection = connection;
    }

    public final PropertyBag readRecord() throws IOException {
        return new StorageReader(this.connection.getInputStream(), StringInterner.getInstance()).read();
    }
}
