package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ImageRef;

public class HashResponse extends Packet {
    public HashResponse() {
        super(0x20054);
    }

    /**
     * Returns null when "hash" is absent rather than an empty ImageRef.
     */
    public final ImageRef getHash() {
        PropertyBag bag = this.getRootRecord().getBag("hash");
        return bag != null ? new ImageRef(bag) : null;
    }
}
