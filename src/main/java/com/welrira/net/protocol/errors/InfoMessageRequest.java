package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class InfoMessageRequest extends Packet
{
    public InfoMessageRequest()
    {
        // Packet subclass that only fixes the type code and reads a single message string.
        super(131123);
    }

    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }
}
