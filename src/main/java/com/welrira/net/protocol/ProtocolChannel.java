/*
 * Packet-level channel: receive returns a whole Packet, receiveInto streams a message's header,
 * records and completion to a MessageSink, and send obeys the current send policy.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.MessageFilter;

import java.io.IOException;

public interface ProtocolChannel {
    Packet receive();

    void setSendPolicy(MessageFilter filter);

    void send(Packet message) throws IOException;

    boolean receiveInto(MessageSink sink);

    void close();

    interface MessageSink {
        void onHeader(Packet.MessageHeader header);

        void onValue(String key, PropertyBag value);

        void onComplete();
    }
}
