package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

/**
 * Message2 subclass that only fixes the message type code; it declares no accessors.
 */
public class ChallengeRequest extends Message2 {
    public ChallengeRequest()
    {
        super(131095);
    }
}
