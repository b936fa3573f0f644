package com.welrira.net.protocol;

public final class HelloMessage extends Message2 {
    public HelloMessage() {
        super(1);
    }
}
