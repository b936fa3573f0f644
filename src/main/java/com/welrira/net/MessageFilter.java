/*
 * Predicate over packets: accept returns whether a given message passes.
 */
package com.welrira.net;

import com.welrira.net.protocol.Packet;

public interface MessageFilter {
    boolean accept(Packet message);
}
