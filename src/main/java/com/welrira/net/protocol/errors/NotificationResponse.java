package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.Notification2;

public class NotificationResponse extends Packet {
    public NotificationResponse() {
        super(0x2002F);
    }

    /**
     * Builds the notification from the "not" bag through fromStorage.
     */
    public final Notification2 getNot() {
        return Notification2.fromStorage(this.getRootRecord().getBag("not"));
    }
}
