/*
 * Type-131080 response holding one nested "details" bag. The bag is unwrapped from its BagHolder
 * and turned into a PlaceInfoEntry only when present.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PlaceInfoEntry;

public class PlaceDetailsResponse extends Packet {
    public PlaceDetailsResponse()
    {
        super(131080);
    }

    /**
     * Returns null when the root record has no "details" bag, instead of wrapping an absent value.
     */
    public final PlaceInfoEntry getDetails()
    {
        BagHolder bh = getRootRecord().getBag("details");
        return bh != null ? new PlaceInfoEntry(bh.getBag()) : null;
    }
}
