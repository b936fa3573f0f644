/*
 * Packet with no extra state, built by passing the constant 1 to Packet.
 */
package com.welrira.net.protocol;

public final class HelloMessage extends Packet {
    public HelloMessage() {
        super(1);
    }
}
