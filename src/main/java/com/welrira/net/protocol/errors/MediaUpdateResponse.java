/*
 * Type-131126 response whose body is an empty RecordSet from the start, so no separate copy step
 * runs after construction.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet;

public final class MediaUpdateResponse extends Packet
{
    /**
     * The empty RecordSet body is passed straight to the superclass constructor.
     */
    public MediaUpdateResponse()
    {
        super(131126, new RecordSet());
    }
}
