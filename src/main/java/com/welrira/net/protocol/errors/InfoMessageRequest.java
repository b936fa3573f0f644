package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class InfoMessageRequest extends Message2
{
    public InfoMessageRequest()
    {
        // Message2 subclass that only fixes the type code and reads a single message string.
        super(131123);
    }

    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }
}
