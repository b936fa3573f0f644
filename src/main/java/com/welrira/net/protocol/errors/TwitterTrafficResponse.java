/*
 * Type-131140 response holding a list of dated messages under "twrt.messages", converted one per
 * bag on each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.DatedMessage;

public class TwitterTrafficResponse extends Packet {
    public TwitterTrafficResponse()
    {
        super(131140);
    }

    /**
     * Returns null, not an empty array, when "twrt.messages" is absent, so callers must check for
     * null.
     */
    public final DatedMessage[] getTwrtMessages()
    {
        PropertyBag[] bags = getRootRecord().getBags("twrt.messages");
        // Null marks an absent key, while a present but empty bag array gives a length-0 array
        // instead, so the two cases stay distinct.
        DatedMessage[] twrts = null;
        if (bags != null)
        {
            twrts = new DatedMessage[bags.length];
            // Builds one DatedMessage per bag, keeping the order the bags were received in.
            for (int i = 0; i < twrts.length; i++)
                twrts[i] = new DatedMessage(bags[i]);
        }
        return twrts;
    }
}
