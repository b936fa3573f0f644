package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

/**
 * Message2 subclass that only fixes the message type code; it declares no accessors of its own.
 */
public class ReportRequest extends Message2
{
    public ReportRequest()
    {
        super(131129);
    }
}
