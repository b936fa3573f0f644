package com.welrira.net;

import com.welrira.net.protocol.Message2;

public interface MessageFilter {
    boolean accept(Message2 message);
}
