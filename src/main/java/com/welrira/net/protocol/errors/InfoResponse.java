/*
 * Packet of type 0x20056 whose "info" bag is wrapped in a new MallParking on each getInfo call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.MallParking;

public class InfoResponse extends Packet {
    public InfoResponse() {
        super(0x20056);
    }

    public final MallParking getInfo() {
        return new MallParking(this.getRootRecord().getBag("info"));
    }
}
