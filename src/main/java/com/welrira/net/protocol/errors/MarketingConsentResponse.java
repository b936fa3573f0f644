/*
 * Reads two message strings and one flag from a type-131088 response. The flag accessor returns a
 * primitive, so it has to guard against a missing key.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class MarketingConsentResponse extends Packet
{
    public MarketingConsentResponse()
    {
        super(131088);
    }

    public final String getMsg()
    {
        return getRootRecord().getString("msg");
    }

    public final String getMmMsg()
    {
        return getRootRecord().getString("mm.msg");
    }

    /**
     * Checks the key first so an absent "mm.buy" gives false instead of unboxing null.
     */
    public final boolean isMmBuy()
    {
        return (getRootRecord().containsKey("mm.buy") &&
                getRootRecord().getBoolean("mm.buy"));
    }
}
