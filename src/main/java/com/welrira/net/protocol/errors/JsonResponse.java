/*
 * Packet of type 0x20013 that returns its "response.json" string unchanged from the root record.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public final class JsonResponse extends Packet {
    public JsonResponse() {
        super(0x20013);
    }

    public final String getResponseJson() {
        return this.getRootRecord().getString("response.json");
    }
}
