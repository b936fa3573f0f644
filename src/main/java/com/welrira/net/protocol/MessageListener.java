/*
 * Callbacks for a packet with its header, path-keyed property values, and completion.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public interface MessageListener {
    void onMessage(Packet message, Packet.MessageHeader header);

    void onData(String path, PropertyBag value);

    void onDone();
}
