/*
 * Assigns type code 131118 to a Packet subclass with no accessors of its own.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors.
 */
public class PushTokenResponse extends Packet {
    public PushTokenResponse()
    {
        super(131118);
    }
}
