package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors of its own.
 */
public class ReportRequest extends Packet
{
    public ReportRequest()
    {
        super(131129);
    }
}
