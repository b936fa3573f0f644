package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public final class ConfigResponse extends Message2 {
    public ConfigResponse() {
        // Message carries only its type code, with no accessors for the root record.
        super(0x2001C);
    }
}
