/*
 * Declares packet type 0x20027 and adds no fields or accessors.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;

public class BaseResponse extends Packet {
    public BaseResponse() {
        super(0x20027);
    }
}
