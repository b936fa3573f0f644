package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

/**
 * Packet subclass that only fixes the message type code; it declares no accessors.
 */
public class SettingsRequest extends Packet
{
    public SettingsRequest() {
        super(131124);
    }
}
