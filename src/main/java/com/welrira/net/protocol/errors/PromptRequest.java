/*
 * Packet with type code 131160 whose one getter builds a MessageSet from the root record's prompt
 * bag.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.MessageSet;

public class PromptRequest extends Packet {
    public PromptRequest()
    {
        super(131160);
    }

    public final MessageSet getPrompt()
    {
        return MessageSet.fromStorage(getRootRecord().getBag("prompt"));
    }
}
