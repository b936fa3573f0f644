package com.welrira.net.protocol.errors.extended;

import com.welrira.net.protocol.Message2;

public final class ExtendedResponse220001 extends Message2 {
    public ExtendedResponse220001() {
        // Extended type code; the message carries no accessors.
        super(0x220001);
    }
}
