/*
 * Abstract, so only subclasses such as RouteInfoResponse can be created, and each of them picks
 * its type code and initial body.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet;

/**
 * Base for messages built around a RecordSet body supplied by the subclass.
 */
public abstract class RecordSetResponse extends Packet
{
    public RecordSetResponse(int type, RecordSet body)
    {
        super(type, body);
    }
}
