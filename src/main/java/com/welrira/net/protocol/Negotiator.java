/*
 * Turns an opened Connection into a ProtocolChannel; also receives packets as a PacketListener.
 */
package com.welrira.net.protocol;

import java.io.IOException;

public interface Negotiator extends PacketListener {
    ProtocolChannel negotiate(Connection connection) throws NegotiationException, IOException;
}
