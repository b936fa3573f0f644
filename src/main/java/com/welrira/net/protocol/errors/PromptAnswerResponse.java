/*
 * Type-131096 response exposing a single string, read from the root record on each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class PromptAnswerResponse extends Packet {
    public PromptAnswerResponse() {
        super(131096);
    }

    /**
     * Reads the key spelled "messasge", which differs from the "message" key used by the other
     * message accessors.
     */
    public final String getMessage() {
        return getRootRecord().getString("messasge");
    }
}
