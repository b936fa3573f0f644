/*
 * Packet of type 0x2000F that carries two strings, "eula" and "json.eula", each read straight from
 * the root record.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class EulaResponse extends Packet {
    public EulaResponse() {
        super(0x2000F);
    }

    public final String getEula() {
        return this.getRootRecord().getString("eula");
    }

    public final String getJsonEula() {
        return this.getRootRecord().getString("json.eula");
    }
}
