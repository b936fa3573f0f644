package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class OauthRequest extends Packet
{
    public OauthRequest()
    {
        super(131136);
    }

    /**
     * Reads the "oauth.url" string straight from the root record.
     */
    public final String getOauthUrl()
    {
        return getRootRecord().getString("oauth.url");
    }
}
