/*
 * Type-131125 response with two flags and four strings. The flags return primitives, so their keys
 * must be present, while the strings are passed through as the root record gives them.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class SsoStatusResponse extends Packet
{
    public SsoStatusResponse()
    {
        super(131125);
    }

    /**
     * Unboxes the stored Boolean, so an absent "sso.status" throws NullPointerException.
     */
    public final boolean isSsoStatus()
    {
        return getRootRecord().getBoolean("sso.status");
    }

    /**
     * Unboxes the stored Boolean, so an absent "correct.mnc" throws NullPointerException.
     */
    public final boolean isCorrectMnc()
    {
        return getRootRecord().getBoolean("correct.mnc");
    }

    /**
     * Reads the "url" string; the download link comes separately from getApkUrl.
     */
    public final String getUrl()
    {
        return getRootRecord().getString("url");
    }

    public final String getApkUrl()
    {
        return getRootRecord().getString("apk.url");
    }

    public final String getServerMessage()
    {
        return getRootRecord().getString("server.message");
    }

    /**
     * Reads "user.agent" from the response record, and nothing in this class sends or applies that
     * value.
     */
    public final String getUserAgent()
    {
        return getRootRecord().getString("user.agent");
    }
}
