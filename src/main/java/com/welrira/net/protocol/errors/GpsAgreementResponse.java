/*
 * Binds type code 131124 to its own Packet subclass, adding nothing to the inherited payload
 * access.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors.
 */
public class GpsAgreementResponse extends Packet
{
    public GpsAgreementResponse() {
        super(131124);
    }
}
