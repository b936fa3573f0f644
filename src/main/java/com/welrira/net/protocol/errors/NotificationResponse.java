/*
 * Packet of type 0x2002F whose "not" bag is turned into a ServerNotification by
 * ServerNotification.fromStorage on each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ServerNotification;

public class NotificationResponse extends Packet {
    public NotificationResponse() {
        super(0x2002F);
    }

    public final ServerNotification getNot() {
        return ServerNotification.fromStorage(this.getRootRecord().getBag("not"));
    }
}
