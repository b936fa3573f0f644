/*
 * Packet that reads a nickname reply from its root record: the current nickname, a string array of
 * proposals and an optional account-exists flag.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class UserNicknameResponse extends Packet {
    public UserNicknameResponse()
    {
        // Fixed constant handed to Packet, different from the ones the other responses here use.
        super(131138);
    }

    public final String getNickname()
    {
        return getRootRecord().getString("nickname");
    }

    public final String[] getProposals()
    {
        return getRootRecord().getStrings("proposals");
    }

    /**
     * Boxed Boolean, so an absent "exist.account" flag comes back as null.
     */
    public final Boolean isAccountExisting()
    {
        return getRootRecord().getBoolean("exist.account");
    }
}
