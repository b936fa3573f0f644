package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class CertRequest extends Message2
{
    public CertRequest()
    {
        super(131074);
    }

    /**
     * Reads the "cert" string from the root record.
     */
    public final String getCert()
    {
        return getRootRecord().getString("cert");
    }
    
    /**
     * Reads the "xcg.url" string from the root record.
     */
    public final String getXcgUrl()
    {
        return getRootRecord().getString("xcg.url");
    }
}
