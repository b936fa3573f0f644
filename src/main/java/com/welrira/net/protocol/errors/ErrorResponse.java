/*
 * Reads an error packet of type 0x28001 from its root record: "errno", an optional "errca", the
 * "loc.msg" string, a "close" flag and optional "token.set" and "order.prompt" bags. Each nested
 * bag becomes SsoTokens or a ProviderGroup only when it is present, and is returned as null
 * otherwise.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.SsoTokens;

public final class ErrorResponse extends Packet {
    public ErrorResponse() {
        super(0x28001);
    }

    public final int getErrno() {
        return getRootRecord().getInt("errno");
    }

    public final Integer getErrca() { return getRootRecord().getInt("errca"); }

    public final String getLocMsg() {
        return getRootRecord().getString("loc.msg");
    }

    public final SsoTokens getTokenSet() {
        // Checks for the key first, so a missing "token.set" gives null instead of an SsoTokens
        // built around an absent bag.
        return getRootRecord().containsKey("token.set") ? new SsoTokens(getRootRecord().getBag("token.set")) : null;
    }

    public final boolean isClose() {
        Boolean close = getRootRecord().getBoolean("close");
        // A missing "close" key reads as null, and null counts as false.
        return close != null && close;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ErrorResponse [errno=");
        sb.append(getErrno());
        // errca is printed only when its key is present, so its absence drops that part of the
        // text.
        if (getRootRecord().containsKey("errca")) {
            sb.append(", errca=");
            sb.append(getErrca());
        }
        return sb
                .append(", loc.msg=").append(getLocMsg())
                .append(", close=").append(isClose())
                .append("]")
                .toString();
    }

    public final ProviderGroup getOrderPrompt() {
        PropertyBag bag = this.getRootRecord().getBag("order.prompt");
        return bag != null ? new ProviderGroup(bag) : null;
    }
}
