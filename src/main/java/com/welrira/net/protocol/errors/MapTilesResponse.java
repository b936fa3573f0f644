/*
 * Type-131082 response with an empty RecordSet body, installed through copyFrom, whereas
 * MediaUpdateResponse passes its body to the Packet constructor.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet;

public final class MapTilesResponse extends Packet
{
    /**
     * Constructor sets the type code and attaches an empty RecordSet body.
     */
    public MapTilesResponse()
    {
        super(131082);
        // The body is attached after the superclass constructor has run.
        copyFrom(new RecordSet());
    }
}
