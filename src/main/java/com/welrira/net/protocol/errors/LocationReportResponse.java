/*
 * Type-131085 response with one string field. Its public constructor always uses that code, and
 * only the protected constructor lets a subclass pick another.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class LocationReportResponse extends Packet
{
    public LocationReportResponse()
    {
        super(131085);
    }
    
    /**
     * Reads the "message" string from the root record.
     */
    public final String getMessage()
    {
        return getRootRecord().getString("message");
    }
    
    /**
     * Lets subclasses reuse getMessage while supplying their own type code.
     */
    protected LocationReportResponse(int type)
    {
        super(type);
    }
}
