/*
 * Packet of type 0x20038 with a plain-text string under "ct.eula.plaintext" and an EulaUrl built
 * from the "ct.eula.url" bag; getCtEulaUrl creates a new EulaUrl even when that bag is absent.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.EulaUrl;

public class EulaUrlResponse extends Packet {
    public EulaUrlResponse() {
        super(0x20038);
    }

    public final String getEulaPlaintext() {
        return this.getRootRecord().getString("ct.eula.plaintext");
    }

    public final EulaUrl getCtEulaUrl() {
        return new EulaUrl(this.getRootRecord().getBag("ct.eula.url"));
    }
}
