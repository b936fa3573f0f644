/*
 * Bridges sink callbacks to a MessageListener, pairing each header with the packet fixed at
 * construction, so one adapter serves one packet; values and completion pass straight through.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;

public final class ListenerAdapter implements ProtocolChannel.MessageSink {
    private final MessageListener listener;
    private final Packet message;

    public ListenerAdapter(Packet message, MessageListener listener) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void onHeader(Packet.MessageHeader header) {
        this.listener.onMessage(this.message, header);
    }

    @Override
    public final void onValue(String path, PropertyBag value) {
        this.listener.onData(path, value);
    }

    @Override
    public final void onComplete() {
        this.listener.onDone();
    }
}
