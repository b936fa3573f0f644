package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Message2;

public class BaseResponse extends Message2 {
    public BaseResponse() {
        // Non-final, so subclasses may extend it with this type code.
        super(0x20027);
    }
}
