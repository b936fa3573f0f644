/*
 * Type-131074 response with two strings, "cert" and "xcg.url", read under the same keys that
 * AccountRegistrationResponse uses.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class LoginCertResponse extends Packet
{
    public LoginCertResponse()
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
