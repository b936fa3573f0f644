package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public final class FlagResponse extends Message2 {
    /**
     * Transient, so this flag is not serialized and is true again on each new instance.
     */
    private transient boolean enabled = true;

    public FlagResponse() {
        super(0x20009);
    }
}
