/*
 * Binds type code 131144 to a Packet subclass with no accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class NotificationReportResponse extends Packet
{
    public NotificationReportResponse()
    {
        super(131144);
    }
}
