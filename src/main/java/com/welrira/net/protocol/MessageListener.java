package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public interface MessageListener {
    void onMessage(Message2 message, Message2.MessageHeader header);

    void onData(String path, PropertyBag value);

    void onDone();
}
