package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class PingRequest extends Packet
{
    public PingRequest()
    {
        super(131144);
    }
}
