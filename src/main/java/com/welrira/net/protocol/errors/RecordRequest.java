package com.welrira.net.protocol.errors;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Message2;

/**
 * Base for messages built around a RecordSet body supplied by the subclass.
 */
public abstract class RecordRequest extends Message2
{
    public RecordRequest(int type, RecordSet body)
    {
        super(type, body);
    }
}
