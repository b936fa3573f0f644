package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.MessageFilter;

import java.io.IOException;

/**
 * A message channel that can send messages, receive them, and filter what it sends.
 */
public interface ProtocolChannel {
    Message2 receive();

    void setSendPolicy(MessageFilter filter);

    void send(Message2 message) throws IOException;

    boolean receiveInto(MessageSink sink);

    void close();

    /**
     * Receives one incoming message as a header, then each record in turn, then a completion call.
     */
    interface MessageSink {
        void onHeader(Message2.MessageHeader header);

        void onValue(String key, PropertyBag value);

        void onComplete();
    }
}
