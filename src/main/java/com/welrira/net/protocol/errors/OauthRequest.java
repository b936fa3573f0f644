package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class OauthRequest extends Message2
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
