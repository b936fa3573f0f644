package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class PingRequest extends Message2
{
    public PingRequest()
    {
        super(131144);
    }
}
