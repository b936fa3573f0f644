/*
 * Binds type code 131129 to a Packet subclass, and reading any payload is left to the inherited
 * Packet methods.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors of its own.
 */
public class AcceptEulaResponse extends Packet
{
    public AcceptEulaResponse()
    {
        super(131129);
    }
}
