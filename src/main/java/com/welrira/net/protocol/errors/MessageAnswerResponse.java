/*
 * Assigns type code 131153 to a Packet subclass, and any payload is read through the inherited
 * Packet methods.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors.
 */
public class MessageAnswerResponse extends Packet
{
    public MessageAnswerResponse()
    {
        super(131153);
    }
}
