/*
 * Type-131136 response with a single string field, "oauth.url", read from the root record each
 * time it is requested.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class OauthUrlResponse extends Packet
{
    public OauthUrlResponse()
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
