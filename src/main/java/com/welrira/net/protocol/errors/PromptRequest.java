package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.objects.MessageSet;

public class PromptRequest extends Message2 {
    public PromptRequest()
    {
        super(131160);
    }

    /**
     * MessageSet.fromStorage receives the "prompt" bag even when it is absent.
     */
    public final MessageSet getPrompt()
    {
        return MessageSet.fromStorage(getRootRecord().getBag("prompt"));
    }
}
