/*
 * Type-131115 response with two accessors, each reading one string key, "variant" or "message",
 * from the root record on every call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class AppVariantResponse extends Packet {
    public AppVariantResponse()
    {
        super(131115);
    }

    /**
     * Reads the "variant" string from the root record.
     */
    public final String getVariant()
    {
        return getRootRecord().getString("variant");
    }

    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }
}
