package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ContentHash;

public class HashResponse extends Packet {
    public HashResponse() {
        super(0x20054);
    }

    /**
     * Returns null when "hash" is absent rather than an empty ContentHash.
     */
    public final ContentHash getHash() {
        PropertyBag bag = this.getRootRecord().getBag("hash");
        return bag != null ? new ContentHash(bag) : null;
    }
}
