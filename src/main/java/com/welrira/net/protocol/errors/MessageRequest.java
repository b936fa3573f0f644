package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class MessageRequest extends Message2
{
    public MessageRequest()
    {
        super(131085);
    }
    
    /**
     * Reads the "message" string from the root record.
     */
    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }
    
    /**
     * Lets subclasses reuse getMessage while supplying their own type code.
     */
    protected MessageRequest(int type)
    {
        super(type);
    }
}
