package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

/**
 * Message2 subclass that only fixes the message type code; it declares no accessors.
 */
public class SettingsRequest extends Message2
{
    public SettingsRequest() {
        super(131124);
    }
}
