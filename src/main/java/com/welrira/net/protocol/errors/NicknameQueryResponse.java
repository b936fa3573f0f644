/*
 * Type-131112 response with a "nickname" string and a "proposals" string array, both read from the
 * root record on each call with no caching.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class NicknameQueryResponse extends Packet
{
    public NicknameQueryResponse()
    {
        super(131112);
    }

    /**
     * Reads the "nickname" string from the root record.
     */
    public final String getNickname()
    {
        return getRootRecord().getString("nickname");
    }

    /**
     * Returns the "proposals" string array from the root record as it is.
     */
    public final String[] getProposals()
    {
        return getRootRecord().getStrings("proposals");
    }
}
