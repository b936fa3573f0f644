/*
 * Packet of type 0x20059 with two strings, "plain.text.policy" and "json.policy", each read
 * straight from the root record.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class PolicyResponse extends Packet {
    public PolicyResponse() {
        super(0x20059);
    }

    public final String getPlainTextPolicy() {
        return this.getRootRecord().getString("plain.text.policy");
    }

    public final String getJsonPolicy() {
        return this.getRootRecord().getString("json.policy");
    }
}
